// Stand-in for EasyProtector (not served): told what gave an emulator away.
package com.lahm.library;

public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
