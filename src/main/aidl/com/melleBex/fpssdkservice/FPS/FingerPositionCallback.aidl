package com.melleBex.fpssdkservice.FPS;

// Receives the finger position reported by the sensor during a capture.
interface FingerPositionCallback {
    void getFingerPositionUpdates(int finger_position);
}
