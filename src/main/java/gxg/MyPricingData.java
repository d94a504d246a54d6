/*
 * Holds one subscription record, filled field by field by MyPricingQueryConfirm.
 */
package gxg;

public class MyPricingData {
	public byte		code;
	public byte[] 	pid;
	public String	name;
	public byte		status;
	public String	regDate;
	public String	endDate;
}
