/*
 * Holds an iris init entry point that does no work and always returns 0.
 */
package com.melleBex.fpssdkservice.Iris_implementation.connection_manager;

public class BT_IRISManager {

    public int InitIRIS(){
        return 0;
    }


}
