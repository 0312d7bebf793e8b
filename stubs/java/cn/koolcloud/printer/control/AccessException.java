/*
 * Stand-in for cn.koolcloud.printer.control.AccessException of the KoolCloud (KoolPos) terminal
 * SDK (served by no registry): what PrinterImpl throws when the printer cannot be used.
 */
package cn.koolcloud.printer.control;

public class AccessException extends Exception {
    public AccessException(String message) {
        super(message);
    }
}
