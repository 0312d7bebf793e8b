/*
 * Stand-in for cn.koolcloud.jni.ContactlessEvent of the KoolCloud (KoolPos) terminal SDK (served by
 * no registry): the event that ContactlessInterface.pollEvent fills in. Event 0 = a card found;
 * its data is the card's serial number (UID).
 */
package cn.koolcloud.jni;

public class ContactlessEvent {

    public int nEventID;

    public int nEventDataLength;

    public byte[] arryEventData = new byte[64];
}
