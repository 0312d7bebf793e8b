/*
 * Background loop that polls the PAX card reader until its MemberCardReader's isClose flag is set.
 * Each card read replaces owner.cardInfo with a copy of the card's fields. Track 2 is then parsed:
 * the text before '=' or 'D' becomes the card number, the four characters after the separator
 * become the expiry, and the fifth character after it decides validity. A non-empty card number
 * goes to the owner's handler as message 111. Card exceptions are printed, a beep sounds, and
 * polling continues.
 */
package com.taltetro.cloud.mifare;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

final class CardReadThread extends Thread {
    final MemberCardReader owner;

    CardReadThread(MemberCardReader owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        do {
            // 轮询的卡类型
            owner.swipeFlag = 15;
            try {
                // The loop condition is checked only after pollCard returns or throws, so a stop
                // request takes effect at the end of the current pass.
                com.pax.baselib.card.CardData card = owner.readCard.pollCard(owner.swipeFlag);
                Log.e("dududududdudu", "读到卡了");
                if (card != null) {
                    // 读到卡了
                    owner.cardInfo = new CardInfo();
                    owner.cardInfo.setCardType(card.getCardType());
                    owner.cardInfo.setTrack1(card.getTrack1());
                    owner.cardInfo.setTrack2(card.getTrack2());
                    owner.cardInfo.setTrack3(card.getTrack3());
                    owner.cardInfo.setSource(card.getSource());
                    owner.cardInfo.setSerial(card.getSerial());

                    // 得到卡号
                    String srcStr = card.getTrack2();
                    String track1 = null;
                    if (srcStr == null) {

                        track1 = null;

                    } else {
                        // With no separator, the whole string is the number; otherwise '=' wins
                        // over 'D'. Example: "1234567890=25122" splits at index 10, giving
                        // "1234567890".
                        if (!srcStr.contains("=") && srcStr.indexOf('D') < 0) {
                            track1 = srcStr;
                        } else {
                            int index = srcStr.indexOf('=');
                            if (index < 0) {
                                index = srcStr.indexOf('D');
                                if (index < 0) {
                                    track1 = null;
                                } else {
                                    track1 = srcStr.substring(0, index);
                                }
                            } else {
                                track1 = srcStr.substring(0, index);
                            }
                        }
                    }

                    String sValidDate = null;
                    if (srcStr == null) {
                        sValidDate = null;
                    } else {
                        int index = srcStr.indexOf('=');
                        if (index < 0) {
                            index = srcStr.indexOf('D');
                        }
                        if (index < 0) {
                            sValidDate = null;
                        } else {
                            // Needs four characters after the separator. In the example,
                            // substring(11, 15) gives "2512"; a shorter string leaves the expiry
                            // null.
                            if (index + 5 > srcStr.length()) {
                                sValidDate = null;
                            } else {

                                sValidDate = srcStr.substring(index + 1,
                                        index + 5);
                            }
                        }
                    }
                    // Values that could not be derived are not stored, so those fields keep their
                    // initial empty strings.
                    if (track1 != null)

                        owner.cardInfo.setTrack12(track1);

                    if (sValidDate != null) {
                        owner.cardInfo.setTrack22(sValidDate);
                    }
                    // 磁道二验证
                    boolean valid = false;
                    if (srcStr == null) {
                        valid = false;
                    } else {
                        int index = srcStr.indexOf('=');
                        if (index < 0) {
                            index = srcStr.indexOf('D');
                        }
                        if (index < 0) {
                            valid = false;
                        } else {
                            // Takes the single character at separator + 5. Only "2" or "6" marks
                            // the card valid; in the example, that character is the final "2", so
                            // the card is valid.
                            if (index + 6 > srcStr.length()) {
                                valid = false;
                            } else {
                                String sVvalue = srcStr.substring(index + 5,
                                        index + 6);
                                if ("2".equals(sVvalue) || "6".equals(sVvalue)) {
                                    valid = true;
                                } else {
                                    valid = false;
                                }
                            }
                        }
                    }
                    owner.cardInfo.setValid(valid);
                    // Only a non-empty number is dispatched; the handler receives it as a String
                    // in obj, with what set to 111.
                    if (!TextUtils.isEmpty(track1)) {
                        Message message = owner.memberQueryHandler
                                .obtainMessage();
                        message.what = 111;
                        message.obj = track1;
                        owner.memberQueryHandler.sendMessage(message);
                    }
                }
            } catch (com.pax.baselib.card.CardException cardException) {
                cardException.printStackTrace();
                try {
                    if ((cardException.getCode() != -262149)
                            && (cardException.getCode() != -262148)) {
                        cardException.getCode();
                    }
                    // Every card exception ends in a beep, and a failure of the beep itself is
                    // printed and ignored.
                    com.pax.baselib.system.BeepUtils.beep();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } while (!owner.isClose);

    }
}
