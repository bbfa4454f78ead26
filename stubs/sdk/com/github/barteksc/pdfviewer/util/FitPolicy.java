// Stand-in for the PDF viewer library's FitPolicy (the served fork needs Android-only native libraries).
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
