/* Stand-in for the vendor IM client library's command message. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * There is no getName here, though the library's CommandMessage exposes the command name.
 */
public class CommandMessage extends MessageContent {
    private final String name;
    private final String data;

    private CommandMessage(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public static CommandMessage obtain(String name, String data) {
        return new CommandMessage(name, data);
    }

    public String getData() {
        return data;
    }
}
