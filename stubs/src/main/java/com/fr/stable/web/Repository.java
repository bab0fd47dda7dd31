// Stands in for the reporting platform's web repository: what a page writer knows of its request.
package com.fr.stable.web;

public interface Repository {
    /**
     * The screen resolution (dots per inch) the page is written for.
     */
    int getResolution();
}
