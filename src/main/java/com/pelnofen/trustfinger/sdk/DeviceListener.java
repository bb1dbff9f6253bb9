package com.pelnofen.trustfinger.sdk;

import java.util.List;

/**
 * Told the names ("model-serial") of the supported devices after one is attached or detached.
 */
public interface DeviceListener {
    void deviceAttached(List<String> deviceNames);

    void deviceDetached(List<String> deviceNames);
}
