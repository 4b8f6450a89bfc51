package com.solrovia.playfi.tunein.ui.browse;

/* package */ class BrowseMarker {
}
