/*
 * RecyclerView adapter for a mixed list of Server objects and native ads, choosing each row's
 * layout by whether the item is a NativeAd. Free rows show a flag, country, city and IP, with the
 * first row shown as the optimal server while allSelected is set; premium rows show a bare-code
 * flag and hide the IP. Rows matching currentServer get the selected background, and others are
 * reset to white, because holders are recycled. Row clicks reach the OnItemClickListener with the
 * adapter position.
 */
package com.belvenex.vpnfree.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.belvenex.vpnfree.R;
import com.belvenex.vpnfree.databinding.ListItemAdUnifiedBinding;
import com.belvenex.vpnfree.databinding.ListItemBinding;
import com.belvenex.vpnfree.models.FreeServer;
import com.belvenex.vpnfree.models.PremiumServer;
import com.belvenex.vpnfree.models.Server;
import com.belvenex.vpnfree.utils.ServerQuality;

import java.util.List;

public class ServerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_SERVER = 0;
    private static final int TYPE_NATIVE_AD = 1;

    public final Context context;
    public final Server currentServer;
    /**
     * Every entry that is not a NativeAd is cast to Server when bound.
     */
    public final List<Object> items;
    public OnItemClickListener mItemClickListener;

    /**
     * True by default, which makes position 0 of a free list the optimal-server row.
     */
    public boolean allSelected = true;

    public ServerAdapter(Context context, List<Object> items, Server currentServer) {
        this.context = context;
        this.items = items;
        this.currentServer = currentServer;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the native-ad type gets the server row layout.
        if (viewType != TYPE_NATIVE_AD) {
            ListItemBinding itemBinding = ListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ServerViewHolder(itemBinding);
        } else {
            ListItemAdUnifiedBinding adBinding = ListItemAdUnifiedBinding.inflate(LayoutInflater.from(parent.getContext())
                    , parent, false);
            return new UnifiedNativeAdViewHolder(adBinding);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType != TYPE_NATIVE_AD) {
            ServerViewHolder mHolder = (ServerViewHolder) holder;
            Server server = (Server) items.get(position);
            // A Server of neither subclass is not bound, so its holder keeps the content it had
            // before.
            if (server instanceof FreeServer) {
                FreeServer freeServer = (FreeServer) server;
                setupFreeServer(mHolder, freeServer, position);
            } else if (server instanceof PremiumServer) {
                PremiumServer premiumServer = (PremiumServer) server;
                setupPremiumServer(mHolder, premiumServer);
            }
        } else {
            UnifiedNativeAdViewHolder mHolder = (UnifiedNativeAdViewHolder) holder;
            NativeAd nativeAd = (NativeAd) items.get(position);
            mHolder.binding.nativeAdLayout.setNativeAd(nativeAd);
        }
    }

    public final void setupFreeServer(ServerViewHolder holder, FreeServer server, int position) {
        int imgFlagResource;

        // The optimal row shows a cloud icon and a fixed title, with city and IP hidden.
        if (position == 0 && allSelected) {
            imgFlagResource = getResourceId("ic_cloud");
            holder.binding.imgFlag.setImageResource(imgFlagResource);

            // Set title text
            holder.binding.textCountry.setText(context.getString(R.string.optimal_server));

            // Hide city and IP texts
            holder.binding.textCity.setVisibility(View.GONE);
            holder.binding.textIp.setVisibility(View.GONE);
        } else {
            // Set country flag
            String countryCode = server.getCountryShort().toLowerCase();
            // For example, "DO" becomes "ic_flag_dom", while "US" becomes "ic_flag_us".
            countryCode = countryCode.equals("do") ? "dom" : countryCode;
            imgFlagResource = getResourceId("ic_flag_" + countryCode);
            holder.binding.imgFlag.setImageResource(imgFlagResource);

            // Set title text
            holder.binding.textCountry.setText(server.getCountryLong());

            // Show city and IP texts again, the holder may have been recycled from the optimal row
            holder.binding.textCity.setVisibility(View.VISIBLE);
            holder.binding.textIp.setVisibility(View.VISIBLE);

            // Set city name
            if (server.getCity() != null && !server.getCity().equals("")) {
                // For example, the city "Paris" shows as "  -  Paris" next to the country.
                holder.binding.textCity.setText(String.format("  -  %s", server.getCity()));
            } else {
                holder.binding.textCity.setText("");
            }

            // Set IP address
            holder.binding.textIp.setText(server.getIp());
        }

        // Set connection icon
        try {
            // The quality icon is set on both kinds of free row; if the lookup throws, the trace
            // is printed and the previous icon stays.
            imgFlagResource = getResourceId(ServerQuality.getConnectIcon(server.getQuality()));
            holder.binding.imgQuality.setImageResource(imgFlagResource);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An optimal current server highlights only the optimal row. Otherwise the match is by IP
        // against non-optimal rows, so the optimal row is not highlighted as well. A missing or
        // premium current server leaves every free row white.
        if (currentServer != null && (currentServer instanceof FreeServer)) {
            if (((FreeServer) currentServer).isOptimalServer() && position == 0 && allSelected) {
                holder.binding.layoutItem.setBackgroundColor(ContextCompat.getColor(context, R.color.selectedServer));
            } else if (!((FreeServer) currentServer).isOptimalServer()
                    && ((FreeServer) currentServer).getIp().equals(server.getIp())
                    && !server.isOptimalServer()) {
                holder.binding.layoutItem.setBackgroundColor(ContextCompat.getColor(context, R.color.selectedServer));
            } else {
                holder.binding.layoutItem.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
            }
        } else {
            holder.binding.layoutItem.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
        }
    }

    public final void setupPremiumServer(ServerViewHolder holder, PremiumServer server) {
        // Set country flag
        String countryCode = server.getCountryShort().toLowerCase();
        countryCode = countryCode.equals("do") ? "dom" : countryCode;
        // Unlike free rows, the drawable is the bare lowercase code, for example "gb", with no
        // "ic_flag_" prefix.
        int imgFlagResource = getResourceId(countryCode);
        holder.binding.imgFlag.setImageResource(imgFlagResource);

        // Set title text
        holder.binding.textCountry.setText(server.getCountryLong());

        // Set city name
        if (server.getCity() != null && !server.getCity().equals("")) {
            holder.binding.textCity.setText(String.format("  -  %s", server.getCity()));
        } else {
            holder.binding.textCity.setText("");
        }

        holder.binding.textIp.setVisibility(View.GONE);

        // Matching is by IP alone, whatever the current server's subtype.
        if (currentServer != null && (currentServer.getIp().equals(server.getIp()))) {
            holder.binding.layoutItem.setBackgroundColor(ContextCompat.getColor(context, R.color.selectedServer));
        } else {
            holder.binding.layoutItem.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
        }
    }

    public final int getResourceId(String name) {
        // getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is decided per item from its runtime class, so ads can sit at any position.
        if (items.get(position) instanceof NativeAd) {
            return TYPE_NATIVE_AD;
        }
        return TYPE_SERVER;
    }

    /**
     * Existing rows do not change until the caller refreshes the adapter.
     */
    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * The Unified native ad view holder.
     */
    public static class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {

        public ListItemAdUnifiedBinding binding;

        public UnifiedNativeAdViewHolder(ListItemAdUnifiedBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public class ServerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ListItemBinding binding;

        public ServerViewHolder(ListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() can be NO_POSITION (-1) while the list is changing, and it is
            // passed on as is.
            if (mItemClickListener != null) mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
