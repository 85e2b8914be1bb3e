package com.elnenor.missionhall.utils.refresh;

import android.support.v7.widget.RecyclerView;

/**
 * Base of the adapters whose list sits in a JanefreshLayout.
 */
public abstract class JaneRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
