/*
 * Supplies the pages of an onboarding ViewPager, one page per item. Each page inflates a layout,
 * builds a looping frame animation from the item's image ids and frame times, and shows the item's
 * title in a monospace font above its description. Full-size frames are used on high-memory
 * devices and scaled frames elsewhere. The page view itself serves as the pager's key object,
 * which is why isViewFromObject compares the two directly.
 */
package com.evtetix.proshot2;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.evtetix.proshot2.utils.Utils;

import java.util.ArrayList;

public class OnBoard_Adapter extends PagerAdapter
{
    private Context mContext;
    ArrayList<OnBoardItem> onBoardItems;

    public OnBoard_Adapter(Context context, ArrayList<OnBoardItem> items)
    {
        mContext = context;
        onBoardItems = items;
    }

    @Override
    public int getCount()
    {
        return onBoardItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The key returned by instantiateItem is the page layout, so an identity check matches it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.onboard_item, container, false);

        OnBoardItem item = onBoardItems.get(position);
        ImageView imageView = (ImageView)layout.findViewById(R.id.onBoardingImageView);

        // High memory devices use the full drawables, others use scaled-down frames
        AnimationDrawable animationDrawable = new AnimationDrawable();

        // getImageTimes() is read at the same index, so it needs at least as many entries as
        // getImageIDs().
        for(int i=0; i<item.getImageIDs().length; i++)
        {
            // Other memory levels decode each frame at 300 x 300 to keep the animation small.
            if(Globals.deviceMemoryLevel == Globals.DEVICE_MEMORY_LEVEL.HIGH)
                animationDrawable.addFrame(mContext.getDrawable(item.getImageIDs()[i]), item.getImageTimes()[i]);
            else
                animationDrawable.addFrame(Utils.getScaledBitmapDrawable(mContext.getResources(), item.getImageIDs()[i], 300, 300), item.getImageTimes()[i]);
        }
        // The drawable is stored on the item, which replaces any one built the last time this page
        // was created.
        item.setAnimationDrawable(animationDrawable);
        imageView.setImageDrawable(item.getAnimationDrawable());
        item.getAnimationDrawable().setOneShot(false);

        // Only the first page starts animating when it is created.
        if(position == 0)
            item.getAnimationDrawable().start();

        TextView itemTitle = (TextView)layout.findViewById(R.id.onBoardingItemHeader);
        itemTitle.setText(item.getTitle());
        itemTitle.setTypeface(Typeface.MONOSPACE);

        TextView itemDesc  = (TextView)layout.findViewById(R.id.onBoardingItemDesc);
        itemDesc.setText(item.getDescription());

        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The cast needs the inflated layout root to be a LinearLayout.
        container.removeView((LinearLayout)object);
    }
}
