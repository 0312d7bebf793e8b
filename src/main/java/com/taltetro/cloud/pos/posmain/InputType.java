package com.taltetro.cloud.pos.posmain;

/**
 * What a customer display shows: change, amount to pay, an item (price look-up), or a raw command.
 */
public enum InputType {
	CHG, PAY, PLU, Command
}
