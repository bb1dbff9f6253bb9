/*
 * Describes a native communication interface table for JNA: an int version that starts at 1,
 * followed by eighteen handler fields that stay null until set, in the fixed order getFieldOrder
 * lists. The handler constructor fills all eighteen handlers at once and leaves the version at 1.
 * The ByValue subclass copies a filled instance so that JNA passes the whole table by value rather
 * than through a pointer.
 */
package com.jalvarel.devices.jna;

import com.jalvarel.devices.NBUCommInterface;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class NBUCommInterfaceStruct extends Structure {
    /**
     * JNA treats Structure.ByValue types as passed or embedded by value, so a function taking this
     * type receives all nineteen fields rather than an address.
     */
    public static class ByValue extends NBUCommInterfaceStruct implements Structure.ByValue {
        public ByValue() {
            this((NBUCommInterfaceStruct) null);
        }

        /**
         * Copies every field from src, including interfaceVersion, and the handler objects
         * themselves are shared. With a null src the version stays 1 and every handler stays null.
         */
        public ByValue(NBUCommInterfaceStruct src) {
            super();
            if (src != null) {
                this.interfaceVersion=src.interfaceVersion;
                this.initializeHandler=src.initializeHandler;
                this.terminateHandler=src.terminateHandler;
                this.openHandler=src.openHandler;
                this.closeHandler=src.closeHandler;
                this.reopenHandler=src.reopenHandler;
                this.setTimeoutHandler=src.setTimeoutHandler;
                this.waitForPacketStartHandler=src.waitForPacketStartHandler;
                this.receiveByteHandler=src.receiveByteHandler;
                this.setRemainingSizeHandler=src.setRemainingSizeHandler;
                this.startPacketSendHandler=src.startPacketSendHandler;
                this.sendByteHandler=src.sendByteHandler;
                this.getPropertyHandler=src.getPropertyHandler;
                this.setPropertyHandler=src.setPropertyHandler;
                this.resetHandler=src.resetHandler;
                this.enumDevicesInitHandler=src.enumDevicesInitHandler;
                this.enumDevicesDoneHandler=src.enumDevicesDoneHandler;
                this.enumGetDevNumberHandler=src.enumGetDevNumberHandler;
                this.enumGetDevInfoHandler=src.enumGetDevInfoHandler;
            }
        }

    }

    /**
     * Starts at 1 and no constructor here sets it, so only direct assignment, or a ByValue copy of
     * an instance changed that way, gives another value.
     */
    public int interfaceVersion=1;

    /**
     * Each handler field defaults to null, so a table built with the no-argument constructor has
     * no handlers until they are assigned.
     */
    public NBUCommInterface.InitializeHandler initializeHandler = null;
    public NBUCommInterface.TerminateHandler terminateHandler = null;
    public NBUCommInterface.OpenHandler openHandler = null;
    public NBUCommInterface.CloseHandler closeHandler = null;
    public NBUCommInterface.ReopenHandler reopenHandler = null;
    public NBUCommInterface.SetTimeoutHandler setTimeoutHandler = null;
    public NBUCommInterface.WaitForPacketStartHandler waitForPacketStartHandler = null;
    public NBUCommInterface.ReceiveByteHandler receiveByteHandler = null;
    public NBUCommInterface.SetRemainingSizeHandler setRemainingSizeHandler = null;
    public NBUCommInterface.StartPacketSendHandler startPacketSendHandler = null;
    public NBUCommInterface.SendByteHandler sendByteHandler = null;
    public NBUCommInterface.GetPropertyHandler getPropertyHandler = null;
    public NBUCommInterface.SetPropertyHandler setPropertyHandler = null;
    public NBUCommInterface.ResetHandler resetHandler = null;

    /**
     * The four enumeration handlers come last in the field order, after resetHandler.
     */
    public NBUCommInterface.EnumDevicesInitHandler enumDevicesInitHandler = null;
    public NBUCommInterface.EnumDevicesDoneHandler enumDevicesDoneHandler = null;
    public NBUCommInterface.EnumGetDevNumberHandler enumGetDevNumberHandler = null;
    public NBUCommInterface.EnumGetDevInfoHandler enumGetDevInfoHandler = null;

    /**
     * Builds an empty table with version 1 and every handler null, ready for field-by-field
     * assignment.
     */
    public NBUCommInterfaceStruct() {
        super();
    }

    /**
     * The order of these nineteen names sets the native offsets. Adding, dropping or moving a name
     * shifts every later field, so the list must match the native table exactly.
     */
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("interfaceVersion",
                "initializeHandler", "terminateHandler", "openHandler", "closeHandler", "reopenHandler",
                "setTimeoutHandler", "waitForPacketStartHandler", "receiveByteHandler", "setRemainingSizeHandler", "startPacketSendHandler",
                "sendByteHandler", "getPropertyHandler", "setPropertyHandler", "resetHandler",
                "enumDevicesInitHandler", "enumDevicesDoneHandler", "enumGetDevNumberHandler", "enumGetDevInfoHandler"
        );
    }

    /**
     * Takes the eighteen handlers in field order and stores each one, while interfaceVersion is
     * not a parameter and keeps its initial 1. For example, passing null for resetHandler leaves
     * that slot null while the others are set.
     */
    public NBUCommInterfaceStruct(NBUCommInterface.InitializeHandler initializeHandler, NBUCommInterface.TerminateHandler terminateHandler, NBUCommInterface.OpenHandler openHandler, NBUCommInterface.CloseHandler closeHandler, NBUCommInterface.ReopenHandler reopenHandler, NBUCommInterface.SetTimeoutHandler setTimeoutHandler, NBUCommInterface.WaitForPacketStartHandler waitForPacketStartHandler, NBUCommInterface.ReceiveByteHandler receiveByteHandler, NBUCommInterface.SetRemainingSizeHandler setRemainingSizeHandler, NBUCommInterface.StartPacketSendHandler startPacketSendHandler, NBUCommInterface.SendByteHandler sendByteHandler, NBUCommInterface.GetPropertyHandler getPropertyHandler, NBUCommInterface.SetPropertyHandler setPropertyHandler, NBUCommInterface.ResetHandler resetHandler, NBUCommInterface.EnumDevicesInitHandler enumDevicesInitHandler, NBUCommInterface.EnumDevicesDoneHandler enumDevicesDoneHandler, NBUCommInterface.EnumGetDevNumberHandler enumGetDevNumberHandler, NBUCommInterface.EnumGetDevInfoHandler enumGetDevInfoHandler) {
        super();
        this.initializeHandler = initializeHandler;
        this.terminateHandler = terminateHandler;
        this.openHandler = openHandler;
        this.closeHandler = closeHandler;
        this.reopenHandler = reopenHandler;
        this.setTimeoutHandler = setTimeoutHandler;
        this.waitForPacketStartHandler = waitForPacketStartHandler;
        this.receiveByteHandler = receiveByteHandler;
        this.setRemainingSizeHandler = setRemainingSizeHandler;
        this.startPacketSendHandler = startPacketSendHandler;
        this.sendByteHandler = sendByteHandler;
        this.getPropertyHandler = getPropertyHandler;
        this.setPropertyHandler = setPropertyHandler;
        this.resetHandler = resetHandler;
        this.enumDevicesInitHandler = enumDevicesInitHandler;
        this.enumDevicesDoneHandler = enumDevicesDoneHandler;
        this.enumGetDevNumberHandler = enumGetDevNumberHandler;
        this.enumGetDevInfoHandler = enumGetDevInfoHandler;
    }
}
