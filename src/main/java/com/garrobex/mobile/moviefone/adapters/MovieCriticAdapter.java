/*
 * Lists critic reviews in a RecyclerView; each row shows a colored score badge, a heading built
 * from the critic and the publication, a quote, and opens the review's URL when tapped. The
 * adapter copies the given reviews into its own list, and addToDataset appends more. Binding goes
 * through ViewHolder.bindContent, which sets every view on each call so recycled rows don't keep
 * stale text or colors.
 */
package com.garrobex.mobile.moviefone.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.models.Review;

import java.util.ArrayList;
import java.util.List;

/**
 * Movie Critic Adapter.
 */

public class MovieCriticAdapter extends RecyclerView.Adapter<MovieCriticAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mScore;
        private TextView mHeading;
        private TextView mDetail;
        private RelativeLayout mContainer;
        public ViewHolder(View v) {
            super(v);
            mScore = (TextView) v.findViewById(R.id.criticitem_score);
            mHeading = (TextView) v.findViewById(R.id.criticitem_heading);
            mDetail = (TextView) v.findViewById(R.id.criticitem_desc);
            mContainer = (RelativeLayout) v.findViewById(R.id.criticitem_container);
        }

        public void bindContent(final Review review, final Context ctx) {
            try {
                // Visibility is restored first because a recycled holder may have been hidden by
                // the catch branch for an earlier review.
                mScore.setVisibility(View.VISIBLE);
                String score = review.getScore();
                // The score text is parsed as an integer: 0 shows NA on gray, 61 to 100 show
                // green, 40 to 60 show yellow, and anything below 40, including negative numbers,
                // shows red. For example, 75 is green, 60 is yellow and 39 is red.
                if (Integer.parseInt(review.getScore()) == 0) {
                    mScore.setBackgroundColor(ctx.getResources().getColor(R.color.light_gray));
                    score = "NA";
                } else if (Integer.parseInt(review.getScore()) > 60) {
                    mScore.setBackgroundColor(ctx.getResources().getColor(R.color.list_green));
                } else if (Integer.parseInt(review.getScore()) >= 40 && Integer.parseInt(review.getScore()) <= 60) {
                    mScore.setBackgroundColor(ctx.getResources().getColor(R.color.list_yellow));
                } else {
                    mScore.setBackgroundColor(ctx.getResources().getColor(R.color.list_red));
                }
                mScore.setText(score);
            } catch (Exception e) {
                // A score that is null or not an integer makes parseInt throw, and the badge is
                // then hidden rather than showing raw text.
                mScore.setVisibility(View.INVISIBLE);
            }
            String revCritic = "";
            String revPublication = "";
            // The literal text null is treated the same as a missing value, so it never appears in
            // the heading.
            if (review.getCritic() != null && !"null".equals(review.getCritic())) {
                revCritic = review.getCritic();
            }

            if (review.getPublication() != null && !"null".equals(review.getPublication())) {
               revPublication = review.getPublication();
            }

            // These three checks run in order: with only a publication the heading is the
            // publication, with only a critic it is the critic, with both it is critic -
            // publication, and with neither the heading is set to empty text.
            if (revCritic.isEmpty()) {
                mHeading.setText(revPublication);
            }

            if (revPublication.isEmpty()) {
                mHeading.setText(revCritic);
            }

            if (!revCritic.isEmpty() && !revPublication.isEmpty()) {
                mHeading.setText(revCritic + " - " + revPublication);
            }

            mDetail.setText(review.getQuote());
            mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The review URL is parsed only on tap and handed to any app that handles
                    // ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(review.getUrl()));
                    ctx.startActivity(intent);
                }
            });
        }
    }

    private ArrayList<Review> mDataset = new ArrayList<>();
    private Context mContext;

    public MovieCriticAdapter(List<Review> myDataset, Context ctx) {
        // Copies the reviews into the adapter's own list; myDataset must not be null, or addAll
        // throws.
        mDataset.addAll(myDataset);
        mContext = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.criticlist_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MovieCriticAdapter.ViewHolder holder, int position) {
        final Review review = mDataset.get(position);
        holder.bindContent(review, mContext);
    }

    public void addToDataset(List<Review> reviewList) {
        // Appends after the existing reviews and refreshes all rows; reviewList must not be null.
        mDataset.addAll(reviewList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
