package kpop.musicradio.download;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a station screen's list: each track's title, cache state and description, the
 * current track marked. A tap and a long press go to the screen's listeners with the row's position.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.Row> {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public interface ContextMenuListener {
		void onCreateContextMenu(ContextMenu contextMenu, int position);
	}

	private final Context context;
	private final OnItemClickListener clickListener;
	private final ContextMenuListener menuListener;
	private final int rowLayout;
	private Playlist playlist;

	public AudioListAdapter(Context context, OnItemClickListener clickListener, ContextMenuListener menuListener,
			Playlist playlist, int rowLayout) {
		this.context = context;
		this.clickListener = clickListener;
		this.menuListener = menuListener;
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	public AudioItem getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public int getItemCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Row onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Row(LayoutInflater.from(context).inflate(rowLayout, parent, false));
	}

	@Override
	public void onBindViewHolder(Row row, int position) {
		AudioItem item = playlist.getItem(position);
		row.title.setText(item.title);
		// A track that the audio cache knows shows its cache state before its description.
		AudioCacheMap cache = AudioCacheService.getCache("audio_cache.dat");
		CacheItem.CacheState state = cache != null ? cache.getStatus(item.uri) : CacheItem.CacheState.NONE;
		row.description.setText(state == CacheItem.CacheState.NONE ? item.description
				: context.getResources().getStringArray(R.array.cache_states)[state.ordinal()] + " · " + item.description);
		row.itemView.setActivated(position == playlist.getCurrentIndex());
	}

	class Row extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
		final TextView title;
		final TextView description;

		Row(View view) {
			super(view);
			title = (TextView) view.findViewById(android.R.id.text1);
			description = (TextView) view.findViewById(android.R.id.text2);
			view.setOnClickListener(this);
			view.setOnCreateContextMenuListener(this);
		}

		@Override
		public void onClick(View v) {
			clickListener.onItemClick(getAdapterPosition());
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			menuListener.onCreateContextMenu(menu, getAdapterPosition());
		}
	}
}
