/*
 * Keeps a lazily created list of data-set observers and passes change notifications on to them.
 * notifyObservers is protected so that subclasses can trigger it. No list exists until the first
 * registration, and notifying before then does nothing.
 */
package com.taobao.shopstreet.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * A skeletal implementation of ObservableViewAdapter interface.
 *
 */
public abstract class BaseObservableAdapter implements ObservableViewAdapter {
    private List observers;

    @Override
    public View getDropDownView(View convertView, ViewGroup parent) {
        return null;
    }

    protected void notifyObservers() {
        if (observers != null) {
            // Observers are called in registration order. One registered twice is called twice,
            // and one unregister call removes only one of its entries.
            for (Object obj : observers) {
                DataSetObserver ob = (DataSetObserver) obj;
                ob.onChanged();
            }
        }
    }

    @Override
    public void registerObserver(DataSetObserver ob) {
        if (observers == null) {
            observers = new LinkedList();
        }

        observers.add(ob);
    }

    @Override
    public void unregisterObserver(DataSetObserver ob) {
        if (observers != null) {
            observers.remove(ob);
        }
    }
}
