package com.elnenor.missionhall.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A holder that only wraps its view, for rows the adapter fills itself (footers, overlays).
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    public static CommonViewHolder createViewHolder(View itemView) {
        return new CommonViewHolder(itemView);
    }
}
