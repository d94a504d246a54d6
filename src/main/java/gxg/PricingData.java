/*
 * Holds one priced product entry, filled field by field by PricingQueryConfirm.
 */
package gxg;

public class PricingData {

	public byte		code;
	public byte[] 	pid;
	public String	name;
	public String	price;

}
