/*
 * Common JSON-configured type implemented by every numeric and string node filter here.
 */
package com.fr.bi.report.data.dimension.filter.value;

import com.fr.json.ParseJSON;

public interface FilterValue extends ParseJSON {
}
