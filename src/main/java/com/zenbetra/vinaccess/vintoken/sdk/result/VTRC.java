/*
 * Holds an immutable status made of a main code, an extended code, a description and an extended
 * description, and defines named integer codes for the main code. VTArray, VTOtp, VTParam,
 * VTReport, VTToken and VTUtils each wrap one VTRC and forward their status getters to it. isOk
 * depends on the main code alone, while getRcDesc folds the extended parts into one string. The
 * static factories build the success, not-initialized and unknown-error statuses.
 */
package com.zenbetra.vinaccess.vintoken.sdk.result;

import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;

public class VTRC implements VTReturnCode {

	public static final int RC_3130 = 3130;
	public static final int RC_3131 = 3131;
	public static final int RC_3132 = 3132;
	public static final int RC_3133 = 3133;
	public static final int RC_3134 = 3134;
	public static final int RC_3135 = 3135;
	public static final int RC_3136 = 3136;
	public static final int RC_3137 = 3137;
	public static final int RC_3138 = 3138;
	public static final int RC_3139 = 3139;
	public static final int RC_3160 = 3160;
	public static final int RC_3161 = 3161;
	public static final int RC_3162 = 3162;
	public static final int RC_3171 = 3171;
	public static final int RC_3141 = 3141;
	public static final int RC_3142 = 3142;
	public static final int RC_3143 = 3143;
	public static final int RC_3144 = 3144;
	public static final int RC_ERR_CORE_IMEI_PERMISSION = 3011;
	public static final int RC_ERR_TOKEN_EMPTY_LIST = 2003;
	public static final int RC_3151 = 3151;
	public static final int RC_3152 = 3152;
	public static final int RC_3201 = 3201;
	public static final int RC_3202 = 3202;
	public static final int RC_3203 = 3203;
	public static final int RC_3204 = 3204;
	public static final int RC_3301 = 3301;
	public static final int RC_3302 = 3302;
	/**
	 * RC_OK, 0, is the only main code for which isOk returns true.
	 */
	public static final int RC_OK = 0;
	/**
	 * RC_4_A and RC_4_B are both 4, and RC_1_A, RC_1_B and RC_1_C are all 1; the same holds for 2,
	 * 3 and 5 to 10, so a code compared by value matches every name sharing that number.
	 */
	public static final int RC_4_A = 4;
	public static final int RC_5_A = 5;
	public static final int RC_6_A = 6;
	public static final int RC_7_A = 7;
	public static final int RC_1_B = 1;
	public static final int RC_2_B = 2;
	public static final int RC_3_B = 3;
	public static final int RC_4_B = 4;
	public static final int RC_5_B = 5;
	public static final int RC_6_B = 6;
	public static final int RC_7_B = 7;
	public static final int RC_8_A = 8;
	public static final int RC_9_A = 9;
	public static final int RC_10_A = 10;
	public static final int RC_1_C = 1;
	public static final int RC_2_C = 2;
	public static final int RC_8_B = 8;
	public static final int RC_9_B = 9;
	public static final int RC_10_B = 10;
	public static final int RC_11 = 11;
	public static final int RC_12 = 12;
	public static final int RC_13 = 13;
	public static final int RC_14 = 14;
	public static final int RC_17 = 17;
	public static final int RC_18 = 18;
	public static final String OK_DESC = "OK";
	public static final int RC_3401 = 3401;
	public static final int RC_2001 = 2001;
	public static final int RC_2002 = 2002;
	public static final int RC_2010 = 2010;
	public static final int RC_2011 = 2011;
	public static final int RC_2012 = 2012;
	public static final int RC_2013 = 2013;
	public static final int RC_3501 = 3501;
	public static final int RC_3502 = 3502;
	public static final int RC_3601 = 3601;
	public static final int RC_3602 = 3602;
	public static final int RC_3603 = 3603;
	public static final int RC_3604 = 3604;
	public static final int RC_3605 = 3605;
	public static final int RC_3606 = 3606;
	public static final int RC_3607 = 3607;
	public static final int RC_3608 = 3608;
	public static final int RC_3609 = 3609;
	public static final int RC_3610 = 3610;
	public static final int RC_3701 = 3701;
	public static final int RC_3702 = 3702;
	public static final int RC_3710 = 3710;
	public static final int RC_3711 = 3711;
	public static final int RC_1_A = 1;
	public static final int RC_2_A = 2;
	public static final int RC_3_A = 3;
	/**
	 * RC_ERR_UNKNOWN is 100 and RC_ERR_NOT_INITED is 1002; the static factories pair them with
	 * UNKNOWN_ERROR_DESC and NOT_INITED_DESC.
	 */
	public static final int RC_ERR_UNKNOWN = 100;
	public static final String UNKNOWN_ERROR_DESC = "Unknown error";
	public static final String NOT_INITED_DESC = "Library not initialized";
	/**
	 * The private bases only build the codes below, e.g. RC_1003 = 1000 + 3 = 1003 and RC_3121 =
	 * (3000 + 120) + 1 = 3121; each name's digits match its computed value.
	 */
	private static final int RC_BASE_1000 = 1000;
	private static final int RC_BASE_2000 = 2000;
	private static final int RC_BASE_3000 = 3000;
	public static final int RC_1001 = RC_BASE_1000 + 1;
	public static final int RC_ERR_NOT_INITED = RC_BASE_1000 + 2; // You must
																	// firstly
																	// init()
																	// the SDK
	public static final int RC_1003 = RC_BASE_1000 + 3;
	public static final int RC_1004 = RC_BASE_1000 + 4;
	public static final int RC_1005 = RC_BASE_1000 + 5;
	public static final int RC_1006 = RC_BASE_1000 + 6;
	public static final int RC_3001 = RC_BASE_3000 + 1;
	public static final int RC_3002 = RC_BASE_3000 + 2;
	public static final int RC_3003 = RC_BASE_3000 + 3;
	public static final int RC_3004 = RC_BASE_3000 + 4;
	public static final int RC_3022 = RC_BASE_3000 + 22;
	public static final int RC_3111 = RC_BASE_3000 + 111;
	public static final int RC_3112 = RC_BASE_3000 + 112;
	public static final int RC_3113 = RC_BASE_3000 + 113;
	public static final int RC_3114 = RC_BASE_3000 + 114;
	public static final int RC_3121 = (RC_BASE_3000 + 120) + 1;
	public static final int RC_3122 = (RC_BASE_3000 + 120) + 2;
	public static final int RC_3123 = (RC_BASE_3000 + 120) + 3;
	public static final int RC_3124 = (RC_BASE_3000 + 120) + 4;
	public static final int RC_3125 = (RC_BASE_3000 + 120) + 5;
	public static final int RC_3126 = (RC_BASE_3000 + 120) + 6;
	public static final int RC_3127 = (RC_BASE_3000 + 120) + 7;
	public static final int RC_3128 = (RC_BASE_3000 + 120) + 8;
	public static final int RC_3129 = (RC_BASE_3000 + 120) + 9;

	/**
	 * All four fields are final and set once by the four-argument constructor, to which every
	 * other constructor delegates.
	 */
	private final int returnCode;
	private final String description;
	private final int extendedRc;

	private final String extendedDesc;

	/**
	 * Without an extended description, "" is stored, which getRcDesc treats as absent.
	 */
	public VTRC(int rc, int extRc, String desc) {
		this(rc, extRc, desc, "");
	}

	public VTRC(int rc, int extRc, String desc, String extDesc) {
		this.returnCode = rc;
		this.description = desc;
		this.extendedRc = extRc;
		this.extendedDesc = extDesc;
	}

	/**
	 * An extended code of 0 means none: getRcDesc appends the extended-code part only when it is
	 * non-zero.
	 */
	public VTRC(int rc, String desc) {
		this(rc, 0, desc, "");
	}

	/**
	 * Copies both codes from the exception and uses its localized message as the description.
	 */
	public VTRC(VinTokenException exc) {
		this(exc.getRc(), exc.getExtRc(), exc.getLocalizedMessage(), "");
	}

	/**
	 * Here the caller's text becomes the description and the exception message moves to the
	 * extended description, so getRcDesc shows both, e.g. "Load failed # ExtendedDesc: bad file".
	 */
	public VTRC(String addDesc, VinTokenException exc) {
		this(exc.getRc(), exc.getExtRc(), addDesc, exc.getLocalizedMessage());
	}

	/**
	 * Each factory call returns a new instance.
	 */
	public static VTRC getRcErrNotInited() {
		return new VTRC(RC_ERR_NOT_INITED, NOT_INITED_DESC);
	}

	public static VTRC getRcErrUnk() {
		return new VTRC(RC_ERR_UNKNOWN, UNKNOWN_ERROR_DESC);
	}

	public static VTRC getRcOK() {

		return new VTRC(RC_OK, OK_DESC);

	}

	@Override
	public int getExtRc() {
		return extendedRc;
	}

	@Override
	public int getRc() {
		return returnCode;
	}

	@Override
	public String getRcDesc() {
		// Builds the text in two optional steps: extended code 5 and extended description
		// "timeout" on description "Failed" give "Failed # ExtendedErr [5] # ExtendedDesc:
		// timeout", while extended code 0 with a blank or null extended description returns the
		// description unchanged.
		String res = description;
		if (this.extendedRc != 0)
			res += " # ExtendedErr [" + extendedRc + "]";
		// trim() means an extended description of only whitespace is skipped as well.
		if (this.extendedDesc != null && this.extendedDesc.trim().length() > 0)
			res += " # ExtendedDesc: " + extendedDesc;
		return res;
	}

	@Override
	public boolean isOk() {
		// The extended code is ignored, so a status with main code 0 and a non-zero extended code
		// still counts as OK.
		return returnCode == RC_OK;
	}

}
