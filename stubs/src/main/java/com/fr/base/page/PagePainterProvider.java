// Stands in for the reporting platform: paints one page onto the graphics it was made with.
package com.fr.base.page;

public interface PagePainterProvider {
    void convert();
}
