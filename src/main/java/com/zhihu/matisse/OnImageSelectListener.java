package com.zhihu.matisse;

import java.util.List;

// Receives the paths of selected or captured media
public interface OnImageSelectListener {
    /**
     * Receives one path after a capture; may be null for picker results.
     */
    void onImageLoaded(List<String> selectedPaths);
}
