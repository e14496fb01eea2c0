package com.dravilix.net;

/**
 * Yfnet.JGetTaskInfo fills this in place, and only when the native query returns 0.
 */
public class YFTaskInfo {
	public long downSpeed; 	//  download speed. unit is byte/s 
	public long continuousCacheSize; //continuous cache size, is it not the range cache size
	public long totalSize; //total size of the hash file
	public long p2pDownSpeed;//p2p speed
	public long cdnDownSpeed;//cdn speed
	public long p2pDownSize;//p2p download size
	public long cdnDownSize;//cdn download size
}
