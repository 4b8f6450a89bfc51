/*
 * Local broadcast receiver that ends an AbsPagedFragment's current task and routes the outcome. A
 * resultAction intent goes to onTaskResult. An errorAction intent advances offset, sets noMoreData
 * from the required extra and passes the ResultSet extra to onResultReceived.
 */
package com.solrovia.playfi.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

class FragmentDataBroadcastReceiver extends BroadcastReceiver {
        final AbsPagedFragment owner;

        FragmentDataBroadcastReceiver(AbsPagedFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            owner.backgroundTask = null;
            // Runs for every broadcast, before the action is examined.
            owner.onNoMoreData();
            final String action = intent.getAction();
            if(action.equals(owner.resultAction))
                owner.onTaskResult(intent);
            else if(action.equals(owner.errorAction)) {
                owner.offset += owner.getResultCount(intent);
                // An errorAction intent without the NoMoreData extra throws instead of leaving the
                // paging state unknown.
                if(!intent.hasExtra("NoMoreData"))
                    throw new IllegalStateException(" Fragment [" + this + "] should have a boolean extra " +
							"NO_MORE_DATA set in the intent");
                owner.noMoreData = intent.getBooleanExtra("NoMoreData", false);
                Serializable result = intent.getSerializableExtra("ResultSet");
                owner.onResultReceived(result);
            }
        }
    }
