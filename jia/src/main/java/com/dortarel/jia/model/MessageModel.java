/*
 * Holds the id, timestamp and present/past flag shared by message models, and turns a raw protocol
 * line into the matching subclass. parse reads the command name: MESG, SYSM, FILE and BRDM each go
 * to their own build with the present flag passed on, and any other command yields null.
 */
package com.dortarel.jia.model;

import com.dortarel.jia.Command;
import com.dortarel.jia.Jiver;
import com.dortarel.jia.shadow.com.google.gson.JsonElement;

public abstract class MessageModel {
    /**
     * Defaults to present, and isPast is its negation.
     */
    protected boolean present = true;

    protected long messageId;
    protected long messageTimestamp;

    public void setPresent(boolean tf){
        this.present = tf;
    }

    public boolean isPast(){
        return !this.present;
    }

    public boolean isPresent(){
        return this.present;
    }

    /**
     * An id left at 0 because "msg_id" was absent, or one that is zero or negative, counts as no
     * id.
     */
    public boolean hasMessageId(){
        return this.messageId > 0;
    }

    public long getMessageId() { return this.messageId; }
    public long getTimestamp(){ return this.messageTimestamp; }

    /**
     * Leaves the field unchanged when the key is missing, so it stays 0 on a new instance.
     */
    protected void parseMessageId(final JsonElement json){
        if(json.isJsonObject() && json.getAsJsonObject().has("msg_id")){
            this.messageId = json.getAsJsonObject().get("msg_id").getAsLong();
        }
    }

    protected void parseMessageTimestamp(final JsonElement json){
        if(json.isJsonObject() && json.getAsJsonObject().has("ts")){
            this.messageTimestamp = json.getAsJsonObject().get("ts").getAsLong();
        }
    }

    /**
     * Each builder may itself return null on a malformed body, so callers must handle null from
     * either cause.
     */
    public static MessageModel parse(String data, boolean present) {
        if (Jiver.DEBUG) {
            System.out.println(data);
        }
        Command cmd = Command.parse(data);
        if (cmd.getCommand().equals("MESG")) {
            return Message.build(cmd.getJsonElement(), present);
        } else if (cmd.getCommand().equals("SYSM")) {
            return SystemMessage.build(cmd.getJsonElement(), present);
        } else if (cmd.getCommand().equals("FILE")) {
            return FileLink.build(cmd.getJsonElement(), present);
        } else if (cmd.getCommand().equals("BRDM")) {
            return BroadcastMessage.build(cmd.getJsonElement(), present);
        }
        return null;
    }

}
