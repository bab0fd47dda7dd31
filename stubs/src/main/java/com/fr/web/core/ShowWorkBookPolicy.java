// Stands in for the reporting platform's policy of how a session shows its workbook.
package com.fr.web.core;

public class ShowWorkBookPolicy {
    /**
     * The policy of the BI analysis page.
     */
    public static class Policy4BI extends ShowWorkBookPolicy {
    }
}
