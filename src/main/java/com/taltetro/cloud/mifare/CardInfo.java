/*
 * Card record that extends the PAX CardData type. It keeps its own source flag, serial array,
 * validity flag and two extra strings, all behind accessors synchronized on the instance.
 * getSource and getSerial return these fields, not the parent's, and setSerial keeps the caller's
 * array reference as given.
 */
package com.taltetro.cloud.mifare;

/**
 * 卡信息
 */
public final class CardInfo extends com.pax.baselib.card.CardData {
    byte flag;
    byte[] data;
    String track1 = "";
    String track2 = "";
    boolean valid = false;

    public CardInfo() {

    }

    @Override
    public final synchronized byte getSource() {
        return flag;
    }

    @Override
    public final synchronized void setSource(byte flag) {
        this.flag = flag;
    }

    public final synchronized void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public final synchronized void setSerial(byte[] data) {
        this.data = data;
    }

    @Override
    public final synchronized byte[] getSerial() {
        return data;
    }

    public final synchronized void setTrack12(String sTrack1) {
        track1 = sTrack1;
    }

    public final synchronized void setTrack22(String sTrack2) {
        track2 = sTrack2;
    }


}
