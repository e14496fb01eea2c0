package com.dravilix.net;

//* yfnet callback.
	public interface IYfCallBack {
		// the callback id which do not need judge type_id.
		public static final int CALLBACK_ID_TASK_FINISHED            = 0;		
		/**
		 * On this id Yfnet closes its current live channel before forwarding the callback.
		 */
		public static final int CALLBACK_ID_LIVE_P2P_NOT_SUPPORT     = 1004; 


		// callback.
		// - @param type_id: the work id.
		// - @param type_str: the data pointer, the data type different according to type_id.
		// /
		public void CallBack(int type_id, String type_str);
	};
