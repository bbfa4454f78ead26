// Stand-in for the PDF viewer library's load listener (the served fork needs Android-only native libraries).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
