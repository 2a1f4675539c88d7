package kpop.musicradio.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The launcher: a header row, then each station screen and the store link; a tap opens the entry.
 */
public class MainActivity extends Activity {

	static final Class<?>[] SCREENS = {
			Shoutcastradio_1594500238_fa0a1ec0b1.class,
			Shoutcastradio_1594500239_3252b5b3ec.class,
			Shoutcastradio_1594500239_45c20f5199.class,
			Shoutcastradio_1594500239_4b266deabd.class,
			Shoutcastradio_1594500239_5ff1dc800b.class,
			Shoutcastradio_1594500239_86dd2d8e1c.class,
			Shoutcastradio_1594500239_950df16257.class,
			Shoutcastradio_1594500239_9e0b183803.class,
			Shoutcastradio_1594500239_f26f75076a.class,
			Shoutcastradio_1594500239_f732ea8172.class };
	static final int[] TITLES = {
			R.string.Shoutcastradio_1594500238_fa0a1ec0b1_activity_title,
			R.string.Shoutcastradio_1594500239_3252b5b3ec_activity_title,
			R.string.Shoutcastradio_1594500239_45c20f5199_activity_title,
			R.string.Shoutcastradio_1594500239_4b266deabd_activity_title,
			R.string.Shoutcastradio_1594500239_5ff1dc800b_activity_title,
			R.string.Shoutcastradio_1594500239_86dd2d8e1c_activity_title,
			R.string.Shoutcastradio_1594500239_950df16257_activity_title,
			R.string.Shoutcastradio_1594500239_9e0b183803_activity_title,
			R.string.Shoutcastradio_1594500239_f26f75076a_activity_title,
			R.string.Shoutcastradio_1594500239_f732ea8172_activity_title };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RecyclerView list = new RecyclerView(this);
		list.setLayoutManager(new LinearLayoutManager(this));
		list.addItemDecoration(new SelectiveDividerItemDecoration(this, null, LinearLayoutManager.VERTICAL));
		list.setAdapter(new RecyclerView.Adapter<Row>() {
			@Override
			public Row onCreateViewHolder(ViewGroup parent, int viewType) {
				TextView text = new TextView(MainActivity.this);
				int padding = getResources().getDimensionPixelOffset(R.dimen.material_padding);
				text.setPadding(padding, padding, padding, padding);
				return new Row(text);
			}

			@Override
			public void onBindViewHolder(Row row, int position) {
				row.text.setText(position == 0 ? R.string.app_name
						: position <= TITLES.length ? TITLES[position - 1] : R.string.Googleplay_1594500239_02071df5b5_title);
			}

			@Override
			public int getItemCount() {
				return TITLES.length + 2;
			}
		});
		setContentView(list);
	}

	class Row extends RecyclerView.ViewHolder implements SelectiveDividerItemDecoration.ItemDividerChecker, View.OnClickListener {
		final TextView text;

		Row(TextView text) {
			super(text);
			this.text = text;
			text.setOnClickListener(this);
		}

		@Override
		public boolean shouldDivide() {
			return getAdapterPosition() > 0;
		}

		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			if (position > 0 && position <= SCREENS.length) {
				startActivity(new Intent(MainActivity.this, SCREENS[position - 1]));
			} else if (position > SCREENS.length) {
				new GooglePlayMarketLink().runIntent(MainActivity.this);
			}
		}
	}
}
