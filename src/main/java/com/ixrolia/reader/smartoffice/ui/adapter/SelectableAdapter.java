package com.ixrolia.reader.smartoffice.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the app's list adapters.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
