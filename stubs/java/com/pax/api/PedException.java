/*
 * Stand-in for com.pax.api.PedException of the PAX terminal SDK (served by no registry): what the
 * PIN pad manager throws, with the device's error code and, for some calls, what the device had
 * written to the output buffer before it failed.
 */
package com.pax.api;

public class PedException extends Exception {
    private byte[] output;
    private PedManager$PinDukptOutput pinDukptOutput;

    public PedException(int code) {
        super("error " + code);
    }

    public PedException(int code, String message) {
        super("error " + code + ": " + message);
    }

    public void saveOutput_pedGetPinBlock(byte[] pinBlock) {
        output = pinBlock;
    }

    public void saveOutput_pedReGenPinBlock(byte[] pinBlock) {
        output = pinBlock;
    }

    public void saveOutput_pedVerifyCipherPin(byte[] iccResp) {
        output = iccResp;
    }

    public void saveOutput_pedVerifyPlainPin(byte[] iccResp) {
        output = iccResp;
    }

    public void savePinDukptOutput(PedManager$PinDukptOutput out) {
        pinDukptOutput = out;
    }
}
