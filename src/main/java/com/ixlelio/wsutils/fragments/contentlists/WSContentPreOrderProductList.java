/*
 * Shows a grid of product contents, and checks an order time window and the saved shopping cart
 * before a product opens. Content comes either from the parent content already held or from a pool
 * or group request, whose callback passes it to createList. Tapping a "products" item runs
 * checkTime. When the order date equals tomorrow, checkTime requires the current time to lie
 * between the start time minus the pre-order range and the end time. It then calls
 * isShoppingCartEmpty, which sends the user to the basket instead when the saved order holds items
 * for another date. The window check reads the start and end dates that onCreateView builds from
 * the time strings.
 */
package com.ixlelio.wsutils.fragments.contentlists;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogFactory;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.date.DateTimeFormatUtils;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.recycler.DividerItemDecoration;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.AppSettings;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.WsConstants;
import com.ixlelio.wsutils.adapters.ContentAdapter;
import com.ixlelio.wsutils.viewholders.ProductViewHolder2;
import com.ixlelio.wsutils.fragments.WSContentListFragment;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Item;
import com.ixlelio.wsutils.objects.Order;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class WSContentPreOrderProductList extends WSContentListFragment
{
    private static final String     TAG           = WSContentPreOrderProductList.class.getName();
    /**
     * Order date and time strings given to newInstance; the setters turn null into an empty
     * string.
     */
    private String                  mOrderDate    = "";
    private String                  mStarteTime   = "";
    private String                  mEndTime      = "";
    /**
     * Today's date at the start and end times, built in onCreateView by getDate.
     */
    private Date                    mStartDate;
    private Date                    mEndDate;
    private DefaultSettings         mSettings;

    protected RequestManager.SimpleCallback mCallback = new RequestManager.SimpleCallback<Content>()
    {
        @Override
        public void onError( Throwable throwable )
        {
            throwable.printStackTrace();
            // A failed request passes null, which shows the empty view and hides the loading
            // wheel.
            createList( null );
        }

        @Override
        public void onSuccess( Content content )
        {
            mParentContent = content;
            if( mSettings != null )
            {
                // The opening times come from the root content of the app settings. The cast needs
                // the DefaultSettings instance to be an AppSettings.
                mParentContent.setOpeningTimes( ( (AppSettings) mSettings ).getRootcontent().getOpeningTimes() );
            }
            createList( content.getSubcontent() );
        }
    };

    protected ContentAdapter.ItemClickListener mOnItemClickListener = new ContentAdapter.ItemClickListener()
    {
        @Override
        public void onItemClick( View view, int position )
        {
            Content content = mAdapter.get( position  );

            try
            {
                // Copies the clicked item's image bitmap into a static field. If the image view is
                // absent or its drawable is not a BitmapDrawable, the exception is ignored and the
                // field keeps its previous value.
                ImageView imageView = view.findViewById( R.id.image );
                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                WsConstants.bitmap = bitmapDrawable.getBitmap();
            }
            catch( Exception e )
            {
            }

            String contentType = content.getType();

            // Only the "products" type reacts to a click; other types do nothing.
            switch( contentType )
            {
            case "products":
                checkTime(content);
                break;
            }
        }

        @Override
        public void onActionClick( View view, int position, int actionId ){
        }
    };

    /**
     * Applies a parallax effect to the product images of the visible items.
     */
    protected RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled( RecyclerView recyclerView, int dx, int dy )
        {

            super.onScrolled( recyclerView, dx, dy );

            int firstItem = mLayoutManager.findFirstVisibleItemPosition();
            // NO_POSITION gives a count of zero, so the loop is skipped. Otherwise, for example,
            // first 3 and last 6 give 4 visible items.
            int visibleItemCount = firstItem == RecyclerView.NO_POSITION ? 0 : Math.abs( firstItem - mLayoutManager.findLastVisibleItemPosition() ) + 1;

            for( int i = firstItem; i < firstItem + visibleItemCount; i++ )
            {
                ImageView imageView = null;

                // Only the PRODUCT_LIST_ENTRY display type yields an image to shift; other types
                // leave imageView null. The cast expects each visible row view's tag to be a
                // ProductViewHolder2.
                switch( mDisplayType )
                {
                    case ContentAdapter.PRODUCT_LIST_ENTRY:
                        ProductViewHolder2 viewHolder2 = (ProductViewHolder2) recyclerView.getLayoutManager().findViewByPosition( i ).getTag();
                        imageView = viewHolder2.mProductImage;
                        break;
                }

                if ( imageView != null )
                {
                    ThemeUtils.setParallaxEffect( imageView, dy );
                }
            }
        }
    };

    public static WSContentPreOrderProductList newInstance( Content parentContent, int displayType, boolean hasTopMargin, boolean hasHeader, String orderDate,
            String starteTime, String endTime )
    {
        WSContentPreOrderProductList fragment = new WSContentPreOrderProductList();
        // Copies the parent's id, content and type into the fragment, along with the layout flags
        // and the order date and times.
        fragment.setContentId( parentContent.getId() );
        fragment.setParentContent( parentContent );
        fragment.setContentType( parentContent.getType() );
        fragment.setHasTopMargin( hasTopMargin );
        fragment.setHasHeader( hasHeader );
        fragment.setOrderDate( orderDate );
        fragment.setStartTime( starteTime );
        fragment.setEndTime( endTime );

        // Content counts as pool content when it has no data origin or when its origin is
        // "contentpool".
        boolean poolContent = true;
        if ( parentContent.getDataorigin() != null )
        {
            poolContent = parentContent.getDataorigin().equals( "contentpool" );
        }
        fragment.setPoolContent( poolContent );
        fragment.setDisplayType( displayType );
        return( fragment );
    }

    @Override
    public void createList( ArrayList<Content> contentList )
    {
        // A null list and an empty list both go to the empty-view branch. A non-empty list
        // replaces the adapter's items rather than adding to them, and the loading wheel is hidden
        // in both cases.
        if( contentList != null && contentList.size() > 0 )
        {
            mAdapter.clear();

            mEmptyView.setVisibility( View.GONE );
            mRecyclerView.setVisibility( View.VISIBLE );
            mAdapter.addAll( contentList );
        }
        else
        {
            mRecyclerView.setEmptyView( mEmptyView );
        }

        mLoadingWheel.setVisibility( View.GONE );
    }

    @Override
    public void getContent( boolean ignoreLocalContent )
    {
        // Reuses the parent's subcontent unless the caller forces a reload or no parent is set. A
        // request answers through mCallback.
        if( mParentContent != null && !ignoreLocalContent )
        {
            createList( mParentContent.getSubcontent() );
        }
        else
        {
            ArrayMap<String, String> requestParams = new ArrayMap<>();
            requestParams.put( "id", mContentId );
            // Pool requests send the content type as a request parameter; group requests pass it
            // as a separate argument.
            if( isPoolContent() )
            {
                requestParams.put( "type", mContentType );
                WsApi.getContentPool( getContext(), requestParams, mCallback );
            }
            else
            {
                WsApi.getContentGroups( getContext(), requestParams, mCallback, mContentType );
            }
        }
    }

    @Override
    public void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // The settings read here are used by onCreateView for the empty view's margin and by the
        // success callback for opening times.
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        mView = inflater.inflate( R.layout.fragment_orders, container, false );

        try
        {
            mLoadingWheel           = mView.findViewById( R.id.loading_wheel );
            mRecyclerView           = mView.findViewById( R.id.recycler_view );
            mEmptyView              = mView.findViewById( R.id.empty_view );

            String emptyViewText = getString( R.string.no_orders_avaliable );
            mEmptyView.setText( emptyViewText );

            if( mSettings != null )
            {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEmptyView.getLayoutParams();
                layoutParams.topMargin = mSettings.getTopMargin( mActivity ) ;
                mEmptyView.setLayoutParams( layoutParams );
            }

            // mRowItemCount sets the number of grid columns.
            mLayoutManager = new GridLayoutManager( mActivity, mRowItemCount );
            mRecyclerView.setLayoutManager( mLayoutManager );
            mRecyclerView.setHasFixedSize( true );
            mRecyclerView.addItemDecoration( new DividerItemDecoration() );
            mRecyclerView.addOnScrollListener( new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrolled( RecyclerView recyclerView, int dx, int dy )
                {
                    if( !mPreventScrollListener )
                    {
                        recyclerView.getChildAt( 0 );
                    }
                }
            } );
            mAdapter = new ContentAdapter( mActivity, mDisplayType, mHasTopMargin, 1 );
            mAdapter.setOnItemClickListener( mOnItemClickListener );

            mRecyclerView.setAdapter( mAdapter );
            // Set this to true for setting to fixed height
            mRecyclerView.setHasFixedSize( true );
            // Add the Listener for the RecyclerView
            mRecyclerView.addOnScrollListener( mOnScrollListener );

            mEmptyView.setVisibility( View.GONE );

            mStartDate = getDate( mStarteTime );
            mEndDate = getDate( mEndTime );

        }
        catch( Throwable t )
        {
            // Any exception in the setup, including one from building the dates, is printed here
            // and the view is still returned, with later fields possibly left unset.
            t.printStackTrace();
        }

        return( mView );
    }

    /**
     * Like the other two setters, this turns null into "", so later isEmpty and equals calls need
     * no null check.
     */
    public void setEndTime( String endTime )
    {
        if( endTime == null )
        {
            mEndTime = "";
        }
        else
        {
            mEndTime = endTime;
        }
    }

    private void setOrderDate( String orderDate )
    {
        if( orderDate == null )
        {
            mOrderDate = "";
        }
        else
        {
            mOrderDate = orderDate;
        }
    }

    public void setStartTime( String starteTime )
    {
        if( starteTime == null )
        {
            mStarteTime = "";
        }
        else
        {
            mStarteTime = starteTime;
        }
    }

    private void checkTime(Content content)
    {
        if (mStarteTime != null && mEndTime != null)
        {
            // Inside the window the cart is checked next. Outside it, an OK dialog shows the
            // allowed range, starting at the start time moved back by the pre-order range: for
            // example, 08:00 with range 2 shows 06:00.
            if( isInTimeFence( mStarteTime, mEndTime ))
            {
                isShoppingCartEmpty(content);
            }
            else
            {
                DialogFactory.createOKDialog( mActivity,
                        mActivity.getString( R.string.order_time_range, getStartTimeWithPreOrderTimeRange(), mEndTime ),
                        new DialogFactory.DialogClickListener()
                        {
                            @Override
                            public void onPositiveClick( AlertDialog dialog )
                            {
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegativeClick( AlertDialog dialog )
                            {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
        else
        {
            WSFragmentActivity.launchProduct( mActivity, content, mOrderDate, mStarteTime, mEndTime );
        }

    }

    /**
     * Returns today's date with the hour and minute read from the time string; seconds and
     * milliseconds keep their current values. For example, hour 8 and minute 30 give today at
     * 08:30 plus the current seconds.
     */
    private Date getDate(String startTime)
    {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime( date );
        int currentHour = Integer.parseInt( DateTimeFormatUtils.getHour( mActivity, startTime ));
        int currentMinute = Integer.parseInt(DateTimeFormatUtils.getMinute(mActivity, startTime));

        calendar.set(Calendar.HOUR_OF_DAY, currentHour);
        calendar.set(Calendar.MINUTE, currentMinute);

        date = calendar.getTime();

        return date;
    }

    /**
     * Moves the start date back by the parent's pre-order range in hours; with no settings or an
     * empty range, the unshifted start date is returned. For example, start 08:00 and range "12"
     * give 20:00 on the previous day. The range must be an integer string, otherwise parseInt
     * throws.
     */
    private Date getPreOrderTimeRange( )
    {
        Date date = new Date();
        if ( mParentContent.getSettings() == null || mParentContent.getSettings().getPreOrderTimeRange().isEmpty() )
        {
            return( mStartDate );
        }

        if (mStarteTime != null)
        {
            int preOder = Integer.parseInt( mParentContent.getSettings().getPreOrderTimeRange() );
            long originalTime = mStartDate.getTime();
            // Hours are turned into milliseconds in int arithmetic: 12 gives 43,200,000.
            long newTime = originalTime - ( (preOder * 60 * 60 * 1000) );
            date.setTime( newTime );
        }

        return( date );
    }

    /**
     * Returns the raw start string when the dates were never built, otherwise HH:mm in the app's
     * current locale.
     */
    private String getStartTimeWithPreOrderTimeRange(  )
    {
        if( mStartDate == null )
        {
            return( mStarteTime );
        }
        Date date = getPreOrderTimeRange();
        SimpleDateFormat format = new SimpleDateFormat( "HH:mm", AppUtils.getCurrentLocale( mActivity.getResources() ) );
        String time = format.format( date );
        return( time );
    }

    /**
     * Gives tomorrow as yyyy-MM-dd. The day of year is raised by one in the default calendar,
     * which, being lenient, rolls into the next year at year end; the result is formatted in UTC.
     * The YEAR and MONTH calls write back the values they read.
     */
    private static String getTomorrow( Activity activity )
    {
        Calendar instance = Calendar.getInstance();
        instance.set( Calendar.YEAR, instance.get( Calendar.YEAR ));
        instance.set( Calendar.MONTH, instance.get( Calendar.MONTH ));
        instance.set( Calendar.DAY_OF_YEAR, instance.get( Calendar.DAY_OF_YEAR ) + 1 );
        Date time = instance.getTime();
        SimpleDateFormat simpledateformat = new SimpleDateFormat( "yyyy-MM-dd", AppUtils.getCurrentLocale( activity.getResources() ) );
        simpledateformat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
        return( simpledateformat.format( time ));
    }

    private boolean isInTimeFence( String startTime, String endTime)
    {
        // An empty start or end time fails the check. Only an order date equal to tomorrow is
        // checked against the clock; any other date passes.
        if( !startTime.isEmpty() && !endTime.isEmpty() )
        {
            boolean isTimeValid = true;

            if (isTomorrow( mOrderDate ))
            {
                Date now = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(now);
                Date preOrderTimeRange = this.getPreOrderTimeRange();

                // The current time must be strictly after the pre-order start and strictly before
                // today's end time. For example, with a window from 20:00 yesterday to 18:00
                // today, 10:00 passes and 19:00 fails.
                if( !now.after( preOrderTimeRange ) || !now.before( mEndDate ) )
                {
                    isTimeValid = false;
            }
        }

            return isTimeValid;
        }
        else
        {
            return false;
        }
    }

    private boolean isTomorrow(String orderDate)
    {
        String tomorrow = getTomorrow(mActivity);
        // A plain string comparison, so orderDate must use the same yyyy-MM-dd form.
        return orderDate.equals(tomorrow);
    }


    /**
     * Launches the product unless the saved order holds an item whose order date differs from
     * mOrderDate. Items with the same date don't block it, so an order made up only of this date's
     * items counts as empty.
     */
    private void isShoppingCartEmpty(final Content content)
    {
        Order currentOrder = Order.readOrder( mActivity.getBaseContext() );
        String dayOfOrder = "";
        boolean isShoppingCartEmpty = true;
        if( currentOrder != null && currentOrder.getItems().size() > 0)
        {
            for( Item item : currentOrder.getItems() )
            {

                // When several items differ, the last one's day and date are what the message
                // shows.
                if( !mOrderDate.equals( item.getOrderDate() ))
                {
                    dayOfOrder = DateTimeFormatUtils.getDay( mActivity, item.getOrderDate() ) + ", " +
                    mActivity.getResources().getString(R.string.the ) + " " + DateTimeFormatUtils.formatDate( mActivity , item.getOrderDate() );

                    isShoppingCartEmpty = false;
                }
            }

        }

        if( isShoppingCartEmpty )
        {
            WSFragmentActivity.launchProduct( mActivity, content, mOrderDate, mStarteTime, mEndTime );
        }
        else
        {
            String yes = mActivity.getResources().getString( R.string.yes );
            String no = mActivity.getResources().getString( R.string.no );
            String message = mActivity.getResources().getString( R.string.finish_order, dayOfOrder );
            // Yes closes the dialog and opens the shopping basket; no only closes it. Touching
            // outside the dialog does not dismiss it.
            AlertDialog alertDialog = DialogFactory.createYesNoDialog( mActivity, yes, no, message, new DialogFactory.DialogClickListener()
            {
                @Override
                public void onPositiveClick( AlertDialog dialog )
                {
                    dialog.dismiss();
                    WSFragmentActivity.launchShoppingBasket( mActivity );
                }

                @Override
                public void onNegativeClick( AlertDialog dialog )
                {
                    dialog.dismiss();
                }
            } );
            alertDialog.setCanceledOnTouchOutside( false );
            alertDialog.show();
        }

    }


}
