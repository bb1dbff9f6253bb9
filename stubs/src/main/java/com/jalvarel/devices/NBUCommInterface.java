/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * The native communication handlers of NBUCommInterfaceStruct; compile-only, nothing here calls
 * native code.
 */
package com.jalvarel.devices;

import com.sun.jna.Callback;

public class NBUCommInterface {

    public interface InitializeHandler extends Callback {
    }

    public interface TerminateHandler extends Callback {
    }

    public interface OpenHandler extends Callback {
    }

    public interface CloseHandler extends Callback {
    }

    public interface ReopenHandler extends Callback {
    }

    public interface SetTimeoutHandler extends Callback {
    }

    public interface WaitForPacketStartHandler extends Callback {
    }

    public interface ReceiveByteHandler extends Callback {
    }

    public interface SetRemainingSizeHandler extends Callback {
    }

    public interface StartPacketSendHandler extends Callback {
    }

    public interface SendByteHandler extends Callback {
    }

    public interface GetPropertyHandler extends Callback {
    }

    public interface SetPropertyHandler extends Callback {
    }

    public interface ResetHandler extends Callback {
    }

    public interface EnumDevicesInitHandler extends Callback {
    }

    public interface EnumDevicesDoneHandler extends Callback {
    }

    public interface EnumGetDevNumberHandler extends Callback {
    }

    public interface EnumGetDevInfoHandler extends Callback {
    }
}
