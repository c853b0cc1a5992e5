/*
 * Serializable tuition data with public fields only: flags and memo text, plus nested packet-info,
 * bullet, credit-account and money-account objects, and no logic.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class Tuition implements Serializable {
	public int newSpree;
	public String newSpreeImg;
	public PacketInfo packetInfo;
	public Bullets bullets;
	public CreditAccount creditAccount;
	public MoneyAccount moneyAccount;
	public String packetRule;
	public String withdrawMemo;
	public String creditMemo;

	public class PacketInfo implements Serializable {
		public double creditNeed;
		public int status;
		public long timeRemainder;
		public String pic;
		public String lastReceived;
		public String packetLevel;
		public String timeOnline;
		public String amount;
	}

	public class Bullets implements Serializable {
		public String[] content;
	}

	public class CreditAccount implements Serializable {
		public String amount;
		/**
		 * This balance is a double, while MoneyAccount keeps its balance as a String, so the two
		 * account balances are read differently.
		 */
		public double balance;
	}

	public class MoneyAccount implements Serializable {
		public String amount;
		public String balance;
	}

}
