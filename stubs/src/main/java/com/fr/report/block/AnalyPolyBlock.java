// Stands in for the reporting platform: a computed poly block that writes itself as HTML for analysis preview.
package com.fr.report.block;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

public interface AnalyPolyBlock extends ResultBlock {
    /** Adds the block's tag to the given tag. */
    void writeHtml(Tag tag, HTMLWriter writer, CellHtmlWriter hchr, int index, Repository opt);

    /** The block's content in a div placed at its bounds. */
    Tag getTag(HTMLWriter writer, CellHtmlWriter hchr, int index, Repository opt);

    Tag getContentTag(HTMLWriter writer, CellHtmlWriter hchr, int index, Repository opt);
}
