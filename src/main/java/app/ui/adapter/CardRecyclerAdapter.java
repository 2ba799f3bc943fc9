/*
 * Shows a list of RouteStep objects as image cards in a RecyclerView. onCreateViewHolder inflates
 * item_card into a CardViewHolder, and onBindViewHolder passes it to bindCard. bindCard sets the
 * title from mode and loads a bitmap from toStation with Glide. A click opens CustomWebActivity on
 * the base host plus the step's duration. Each holder keeps its current Glide target, so rebinding
 * a recycled holder first clears the load it started before.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.location.AppLauncher;
import app.train.model.RouteStep;
import com.fenrorex.safety_keeper.en.activity.CustomWebActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.route.RouteApiClient;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;

import java.util.ArrayList;

import utils.CSLog;

// Adapter for cards that show an image and open a web page when clicked.
public class CardRecyclerAdapter extends RecyclerView.Adapter
{
    public final String logTag = getClass().getSimpleName();

    public Context context;
    /**
     * Holds RouteStep objects and is stored exactly as the caller passed it. getCard and bindCard
     * cast every element, so any other type throws ClassCastException.
     */
    public ArrayList items;

    public CardRecyclerAdapter(Context context, ArrayList items)
    {
        this.context = context;
        this.items = items;
    }

    public RouteStep getCard(int position)
    {
        return (RouteStep) this.items.get(position);
    }

    public class CardViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView   image;
        public TextView    title;
        public LinearLayout container;
        /**
         * Glide target of this holder's latest load. It stays null until the first bind and is
         * replaced on every bind.
         */
        public SimpleTarget target;

        public CardViewHolder(View view)
        {
            super(view);

            this.image      = (ImageView)view.findViewById(IdRes.card_image);
            this.title      = (TextView)view.findViewById(IdRes.card_title);
            this.container  = (LinearLayout)view.findViewById(IdRes.card_container);
        }
    }

    public void bindCard(final CardViewHolder holder, final int position)
    {
        final RouteStep model = (RouteStep) this.items.get(position);

        holder.title.setText(model.mode);

        // Clearing the earlier target cancels a load started for whatever position this recycled
        // holder showed before. Without it, a late bitmap could land on the wrong card.
        if (holder.target != null)
        {
            Glide.with(this.context).clear(holder.target);
        }
        // Blanks the reused image so the previous card's picture is not shown while the new one
        // loads.
        holder.image.setImageDrawable(null);

        holder.target = new SimpleTarget()
        {
            public void showBitmap(Bitmap bitmap, Transition transition)
            {
                holder.image.setImageBitmap(bitmap);
            }

            @Override
            public void onResourceReady(Object resource, Transition transition)
            {
                showBitmap((Bitmap) resource, transition);
            }

            @Override
            public void onLoadFailed(Drawable drawable)
            {
                CSLog.e(logTag, "onLoadFailed: " + model.toStation);
                // On failure the placeholder is set as the background, not as the image, so the
                // image drawable stays null.
                holder.image.setBackgroundResource(DrawableIds.card_placeholder);
                super.onLoadFailed(drawable);
            }
        };
        // The step's toStation value is the load source.
        Glide.with(this.context).asBitmap().load(model.toStation).into(holder.target);

        holder.container.setContentDescription(model.mode);
        holder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   RouteStep card = getCard(position);
                Intent intent = AppLauncher.getInstance().createClassIntent(context, CustomWebActivity.class);
                // The url is plain concatenation of the base host and the step's duration, with no
                // separator added.
                intent.putExtra("url", RouteApiClient.getBaseHost() + card.duration);
                intent.putExtra("title",card.mode);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(this.context).inflate(LayoutRes.item_card, parent, false);
        CardViewHolder holder = new CardViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        final CardViewHolder holder = (CardViewHolder)viewHolder;

        this.bindCard(holder, position);
    }
}
