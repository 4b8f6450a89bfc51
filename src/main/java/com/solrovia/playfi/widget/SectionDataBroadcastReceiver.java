/*
 * Local broadcast receiver for an AbsTaskFragment. It clears the owner's backgroundTask and calls
 * loadData, then sends firstAction intents to handleBroadcast. SecondAction intents add
 * getResultCode to offset, set noMoreData from the required extra and pass the ResultSet extra to
 * onResultRestored.
 */
package com.solrovia.playfi.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

class SectionDataBroadcastReceiver extends BroadcastReceiver {
        final AbsTaskFragment owner;

        SectionDataBroadcastReceiver(AbsTaskFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cleared before dispatch, so the owner no longer sees a running task during the
            // callbacks below.
            owner.backgroundTask = null;
            owner.loadData();
            final String action = intent.getAction();
            if(action.equals(owner.firstAction))
                owner.handleBroadcast(intent);
            else if(action.equals(owner.secondAction)) {
                owner.offset += owner.getResultCode(intent);
                // A secondAction intent without the NoMoreData extra throws instead of leaving the
                // paging state unknown.
                if(!intent.hasExtra("NoMoreData"))
                    throw new IllegalStateException(" Fragment [" + this + "] should have a boolean extra " +
                            "NO_MORE_DATA set in the intent");
                owner.noMoreData = intent.getBooleanExtra("NoMoreData", false);
                Serializable result = intent.getSerializableExtra("ResultSet");
                owner.onResultRestored(result);
            }
        }
    }
