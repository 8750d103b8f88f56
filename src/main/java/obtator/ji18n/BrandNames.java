/*
 * Declares brand name strings, the placeholder tokens that stand for them in text, and operations
 * to expand or detect those tokens; INSTANCE is the shared implementation.
 */
package obtator.ji18n;

import java.util.regex.Pattern;

public interface BrandNames {

	BrandNames INSTANCE = new DefaultBrandNames();

	String COMPANY_NAME = "Example Trading Co";
	String COMPANY_SHORT_NAME = "EXTC";
	String PRODUCT_NAME = "Trader Workstation";
	String MOBILE_PRODUCT_NAME = "EXTC Mobile";
	String PRODUCT_SHORT_NAME = "TWS";
	
	String PHONE_NUMBER = "(555) 555-0100";

	String MARKETPLACE_NAME = "Model Marketplace";

	/**
	 * Each token holds no regex metacharacters, so its pattern() text also works as a plain
	 * substring.
	 */
	Pattern COMPANY_NAME_PATTERN = Pattern.compile("%COMPNAME%");
	Pattern COMPANY_SHORT_NAME_PATTERN = Pattern.compile("%SHORT_COMPNAME%");
	Pattern PRODUCT_NAME_PATTERN = Pattern.compile("%PRODNAME%");
	Pattern PRODUCT_SHORT_NAME_PATTERN = Pattern.compile("%SHORT_PRODNAME%");
	Pattern MARKETPLACE_PATTERN = Pattern.compile("%MODEL_MARKETPLACE%");

	String replaceBrandNames(String str);

	boolean containsBrandName(String str);
}
