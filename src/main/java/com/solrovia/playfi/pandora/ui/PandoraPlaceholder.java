package com.solrovia.playfi.pandora.ui;
