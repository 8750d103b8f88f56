/*
 * Expands brand placeholder tokens in text into the brand strings declared in BrandNames, and
 * reports whether a text holds any token.
 */
package obtator.ji18n;

import obtator.jutils.StringUtils;

final class DefaultBrandNames implements BrandNames {

	@Override
	public String replaceBrandNames(String str) {
		// Input that StringUtils.isEmpty reports as empty is returned unchanged.
		if (StringUtils.isEmpty(str)) return str;

		// replaceAll reads $ and backslash in the replacement specially; none of the brand strings
		// contain either.
		str = PRODUCT_NAME_PATTERN.matcher(str).replaceAll(PRODUCT_NAME);
		str = COMPANY_NAME_PATTERN.matcher(str).replaceAll(COMPANY_NAME);
		str = PRODUCT_SHORT_NAME_PATTERN.matcher(str).replaceAll(PRODUCT_SHORT_NAME);
		str = COMPANY_SHORT_NAME_PATTERN.matcher(str).replaceAll(COMPANY_SHORT_NAME);
		str = COMPANY_NAME_PATTERN.matcher(str).replaceAll(COMPANY_SHORT_NAME);
		str = MARKETPLACE_PATTERN.matcher(str).replaceAll(MARKETPLACE_NAME);
		return str;
	}

	@Override
	public boolean containsBrandName(String str) {
		if (StringUtils.isEmpty(str)) return false;
		// Tokens are searched as literal substrings, stopping at the first one found.
		boolean ret = str.contains(PRODUCT_NAME_PATTERN.pattern());
		if (!ret) ret = str.contains(COMPANY_NAME_PATTERN.pattern());
		if (!ret) ret = str.contains(PRODUCT_SHORT_NAME_PATTERN.pattern());
		if (!ret) ret = str.contains(COMPANY_SHORT_NAME_PATTERN.pattern());
		if (!ret) ret = str.contains(MARKETPLACE_PATTERN.pattern());
		return ret;
	}
}
