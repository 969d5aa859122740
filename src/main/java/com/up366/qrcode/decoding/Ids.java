package com.up366.qrcode.decoding;

/**
 * Message codes for the scan handlers and decode thread. Each value must stay distinct, because a
 * receiver tells these messages apart only by this number.
 */
public class Ids
{

	/**
	 * It's time to automatically focus.
	 */
	public static final int auto_focus = 1;

	/**
	 * Tells the handler to restart the preview.
	 */
	public static final int restart_preview = 2;

	/**
	 * A valid barcode has been found, so give an indication of success and show
	 * the results.
	 */
	public static final int decode_succeeded = 3;

	/**
	 * Decode of the barcode failed.
	 */
	public static final int decode_failed = 4;

	/**
	 * Returns decoded information to the calling Activity.
	 */
	public static final int return_scan_result = 5;

	/**
	 * Launch a product query.
	 */
	public static final int launch_product_query = 6;

	/**
	 * Decode the specified data.
	 */
	public static final int decode = 7;

	/**
	 * Quit the decode thread/looper.
	 */
	public static final int quit = 8;
}
