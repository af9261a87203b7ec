/*
 * Shows ReservationItem rows in a RecyclerView, each with one icon chosen by the item's type. A
 * tap disables the row and starts a Parse cloud call in the background. With no reservation id it
 * fetches provider information; otherwise it fetches the reservation and builds a BookingInfo from
 * the returned map. The callback stores the result in an adapter field and then calls
 * startActivityFor. That method reads the field and launches the screen for the type. On a failed
 * call a toast is shown and the row is enabled again.
 */
package app.reservation.list;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.champagne.model.provider.DayBaseProviderInformation;
import com.calnotix.dangjib.cleaner.champagne.others.evaluation.EvaluationList;
import com.calnotix.dangjib.cleaner.champagne.reservation.reservationDetail.ReservationDetail;
import com.calnotix.dangjib.cleaner.home_cleaning.more.c_b4_alarm_cancel_popup;

import app.booking.BookingInfo;

import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ReservationListAdapter extends RecyclerView.Adapter<ReservationListAdapter.ReservationViewHolder> {
	/**
	 * The items list is kept by reference, so changes to it show only after the adapter is
	 * notified.
	 */
	Activity activity;
	private List<ReservationItem> items;
	/**
	 * Written by each tap and exposed through getSelectedPosition. It holds the adapter position
	 * at bind time, not the current one.
	 */
	int selectedPosition;
	/**
	 * Filled by the callbacks just before startActivityFor runs. They are shared by all rows, so
	 * each holds whatever the last finished call stored.
	 */
	BookingInfo reservationDetails;
	DayBaseProviderInformation provider;

	public ReservationListAdapter(Activity activity, List<ReservationItem> items) {
		this.activity = activity;
		this.items = items;

	}


	public static class ReservationViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		TextView dateView;
		TextView statusView;
		ImageView alarmIcon;
		ImageView reservationIcon;
		ImageView evaluationIcon;
		RelativeLayout itemLayout;
		
		public ReservationViewHolder(View itemView) {
			super(itemView);
			itemLayout = (RelativeLayout) itemView.findViewById(R.id.content_layout);
			titleView = (TextView) itemView.findViewById(R.id.reservationName);
			dateView = (TextView) itemView.findViewById(R.id.service_date);
			statusView = (TextView) itemView.findViewById(R.id.reservationStatus);
			alarmIcon = (ImageView) itemView.findViewById(R.id.iv_alarm);
			reservationIcon = (ImageView) itemView.findViewById(R.id.iv_reservation);
			evaluationIcon = (ImageView) itemView.findViewById(R.id.iv_pen);
		}
	}

    /**
     * 게시물 선택했을 때 시작할 클래스를 정한다.
     * 리뷰작성과 더보기는 보내줄 객체가 다름에 유의할 것.
     */
    final void startActivityFor(int type){
        // Types 18 and 12 share the detail branch and expect reservationDetails to be set. Type 0
        // expects provider. Any other value launches nothing.
        switch(type){
            case 18:
            case 12: //예약상세
                Intent reserve = new Intent(activity.getApplicationContext(), ReservationDetail.class);
                reserve.putExtra("intentItem",this.reservationDetails);
                activity.startActivityForResult(reserve, 0);
                return;

            case 0: //리뷰작성
                Intent eval = new Intent(activity.getApplicationContext(),EvaluationList.class);
                eval.putExtra("intentItem",this.provider);
                activity.startActivityForResult(eval,0);
                return;

            case 13: //더보기
                // The popup intent carries no extra, unlike the other two branches.
                Intent more = new Intent(activity.getApplicationContext(), c_b4_alarm_cancel_popup.class);
				activity.startActivityForResult(more,0);
                return;

        }
    }

	/**
	 * One listener is made per bind, capturing that row's holder, item and position for the cloud
	 * callbacks.
	 */
	class ItemClickListener implements View.OnClickListener {
		
		int position;
		ReservationViewHolder holder;
		ReservationListAdapter adapter;
		ReservationItem item;
		
		ItemClickListener (ReservationListAdapter adapter, int position, ReservationViewHolder holder, ReservationItem item) {
			this.adapter = adapter;
			this.position = position;
			this.holder = holder;
			this.item = item;
		}
		
		@Override
		public void onClick(View v) {
			adapter.selectedPosition = this.position;
			// Blocks repeat taps while the cloud call runs; only the error paths re-enable the
			// row, otherwise it stays disabled until rebound.
			holder.itemLayout.setEnabled(false);
			
			// A null reservation id, as left by the four-argument item constructor, takes the
			// provider path.
			if (item.getReservationId() == null ) {
		    	HashMap<String, String> params = new HashMap<String, String>();
		    	params.put("serviceId", "MO");
		    	ParseCloud.callFunctionInBackground("getProviderInformation", params, new ProviderInfoCallback(this));
			} else {
				String reservationId = item.getReservationId();
				
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("reservationId", reservationId);
				
				ParseCloud.callFunctionInBackground("provider.getReservation", param, new ReservationInfoCallback(this));
			}
		}
		
		

		class ProviderInfoCallback implements FunctionCallback<DayBaseProviderInformation> {

			ItemClickListener listener;

			ProviderInfoCallback(ItemClickListener listener) {
				this.listener = listener;
			}
			
			@Override
			public void done(DayBaseProviderInformation provider, ParseException e) {
				if (e != null) {
	                Toast.makeText(listener.adapter.activity, listener.adapter.activity.getString(R.string.lay_network_not_good), Toast.LENGTH_SHORT).show();
	                listener.holder.itemLayout.setEnabled(true);
	            } else {
	                // Must be stored before startActivityFor, because the type-0 branch reads the
	                // adapter field rather than a parameter.
	                listener.adapter.provider = provider;
					listener.adapter.startActivityFor(listener.item.getType());

	            }
			}
			
		}
		class ReservationInfoCallback implements FunctionCallback<HashMap<String, Object>> {

			ItemClickListener listener;
			
			ReservationInfoCallback(ItemClickListener listener) {
				this.listener = listener;
			}
			@Override
			public void done(HashMap<String, Object> object, ParseException e) {
                // The map's fields are cast by key, with fallbacks only where the code supplies
                // them: TimeInfo becomes null if absent, address becomes empty on any failure, and
                // a missing location becomes 0 and 0.
                if(e == null){

					//Primary 정보
					String userFullName,phone,reservationId,serviceName,bookedDate,TimeInfo,address,requirement, providerIncome;
					ArrayList<String> optionName;
					ParseGeoPoint location;
					boolean canceled,serviceEndAt;
					double lat=0,lon=0;
					HashMap<String,Object> details;

					userFullName = (String) object.get("userFullName");
					phone = (String) object.get("phone");
					reservationId = (String) object.get("reservationId");
					serviceName = (String) object.get("serviceName");
					bookedDate = (String) object.get("bookedDate");
					TimeInfo = (object.containsKey("TimeInfo")) ?(String) object.get("TimeInfo") :null;

					//파싱이 조금 복잡한 요소
					HashMap addressObject = (HashMap)object.get("address");
					// A null address map or a non-string part throws here, and the catch turns
					// that into an empty address.
					try{
						address =  ((String) addressObject.get("byDong"))+" "+((String) addressObject.get("rest"));
					}catch (Exception E){
						address="";
						Toast.makeText(listener.adapter.activity,"jSON 오류 발생2",Toast.LENGTH_SHORT).show();
						E.printStackTrace();
					}
					requirement = (String) object.get("requirement");
					Format incomeFormat = NumberFormat.getInstance(Locale.KOREA);
					// Korean locale grouping gives, for 35000, the text "35,000 원"; a missing key
					// gives the literal "-1".
					providerIncome = (object.containsKey("providerIncome"))? String.format("%s 원", incomeFormat.format(object.get("providerIncome"))) :"-1";
					optionName = (ArrayList<String>)object.get("optionName");
					location = (ParseGeoPoint) object.get("location");

					// A missing location is null, and the exception it causes is caught, leaving
					// both coordinates at 0.
					try{
						lat = location.getLatitude();
						lon = location.getLongitude();
					}catch (Exception E){
						Toast.makeText(listener.adapter.activity,"jSON 오류 발생3",Toast.LENGTH_SHORT).show();
						E.printStackTrace();
						lat = 0;
						lon = 0;
					}

					canceled = (object.containsKey("isCanceled"))?((boolean) object.get("isCanceled")):false;

					HashMap<String,Object> reservationDetailObejct = (HashMap<String,Object>)object.get("details");
					// Only the key's presence counts; its value is never read.
					serviceEndAt = reservationDetailObejct.containsKey("serviceEndAt");

					// Both dates become yyyyMMdd integers, so a plain integer comparison orders
					// them by day. A booking dated today is not past; only earlier days are.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.KOREAN);
					Date currentTime = new Date();
					int now = Integer.parseInt(formatter.format(currentTime));
					int serviceDate = Integer.parseInt(bookedDate);
					boolean isPastTime = serviceDate<now;



					// The three booleans reach BookingInfo as 1 or 0 ints.
					listener.adapter.reservationDetails = new BookingInfo(userFullName,phone,reservationId,serviceName,bookedDate,TimeInfo,address,requirement,providerIncome,optionName,lat,lon,reservationDetailObejct,(canceled)?1:0,(serviceEndAt)?1:0,(isPastTime)?1:0)
							.setMemo((String)(object.get("opponent")));//opponent 값이 memo용 String


					listener.adapter.startActivityFor
							(listener.item.getType());
                } else {
	                Toast.makeText(listener.adapter.activity, listener.adapter.activity.getString(R.string.lay_network_not_good), Toast.LENGTH_SHORT).show();
	                listener.holder.itemLayout.setEnabled(true);
                }
			}
			
		}
		
	}
	
	@Override
	public void onBindViewHolder(ReservationViewHolder holder, int position) {
		ReservationItem item = items.get(position);
		holder.titleView.setText(item.getTitle());
		holder.dateView.setText(item.getDate());
		holder.statusView.setText(item.getStatus());
		// A recycled holder may come with another row's icon shown and its row still disabled.
		holder.alarmIcon.setVisibility(View.GONE);
		holder.reservationIcon.setVisibility(View.GONE);
		holder.evaluationIcon.setVisibility(View.GONE);
		// A fresh listener replaces the old one on each bind, so the captured position and item
		// match the row now shown.
		holder.itemLayout.setEnabled(true);

        // Uses the same type cases as startActivityFor, so the icon matches the screen a tap
        // opens.
        switch(item.getType()){
            case 18:
            case 12: //예약상세
                holder.reservationIcon.setVisibility(View.VISIBLE);
                break;

            case 0: //리뷰작성
                holder.evaluationIcon.setVisibility(View.VISIBLE);
                break;

            case 13: //더보기
                holder.alarmIcon.setVisibility(View.VISIBLE);
                break;

        }

		holder.itemLayout.setOnClickListener(new ItemClickListener(this, position, holder, item));

	}

	@Override
	public ReservationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the item view to the parent itself.
		View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_reservation_list, parent, false);
        ReservationViewHolder holder = new ReservationViewHolder(view);
		return holder;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}
	
}
