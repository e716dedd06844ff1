/*
 * Lets the user pick a language tab and browse the matching fonts in a three-column grid,
 * downloading, unzipping and applying a font on tap. Tapping a tab stores its label in language
 * and reruns initData, which queries FontDao on a background executor and hands the list back on
 * the UI thread. A token drops answers from superseded queries. Each FontHolder reads a state from
 * DownloadHelper on bind to choose between a local preview and a remote thumbnail. It registers
 * itself as the DownloadListener for its font and forwards download events to a shared dialog
 * while one is visible.
 */
package com.tormero.photoeditor.fragment.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.download.DownloadListener;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.dialog.DialogFontDownload;
import com.tormero.photoeditor.entity.FontEntity;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.model.config.ArtConfig;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadProgressView;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.model.holder.FontUpdateEvent;
import com.tormero.photoeditor.model.photo.FontDao;
import com.tormero.photoeditor.utils.FileUtils;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.ZipUtils;
import com.tormero.photoeditor.view.recycler.decoration.GridSpacingDecoration;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class ShopTextFragment extends BaseFragment {

    private RecyclerView rvType;

    private List<FontEntity> fontEntities;
    /**
     * Incremented by each initData call. A background result is applied only if its token still
     * equals this value.
     */
    private int queryToken;
    /**
     * Display labels of the tabs, in tab order. The tab text, the language field and the query
     * argument all use these labels, not the short codes.
     */
    private List<String> languageTypes;

    private LanguageAdapter typeAdapter;

    private RecyclerView rvFont;
    private FontAdapter fontAdapter;

    /**
     * Label of the selected tab. It is compared with each TypeHolder's label to mark the selection
     * and passed unchanged to FontDao.queryByLanguage.
     */
    private String language;

    /**
     * One dialog reference serves the whole fragment. The holder that most recently started a
     * download while PhotoEditorManager.enabled was set creates it. Any holder whose font matches
     * an event forwards to it while it is visible.
     */
    private DialogFontDownload dialogDownload;

    /**
     * Builds the tab labels with "en" first and, when the device language is one of the supported
     * codes, that language moved up to second place. The result always holds twelve labels.
     */
    private List<String> getLanguageTypes() {
        List<String> languageTypes = new ArrayList<>();
        languageTypes.add("en");
        languageTypes.add("ru");
        languageTypes.add("hi");
        languageTypes.add("ko");
        languageTypes.add("fa");
        languageTypes.add("ar");
        languageTypes.add("ja");
        languageTypes.add("fr");
        languageTypes.add("es");
        languageTypes.add("pt");
        languageTypes.add("zh");
        languageTypes.add("zh_TW");
        // Only the first two characters of the default locale string are compared, so "fr_FR"
        // gives "fr". For Chinese, the full string picks the "zh" or "zh_TW" entry, with "zh_HK"
        // also mapped to "zh_TW".
        String locate = Locale.getDefault().toString();
        String lan = locate.substring(0, 2);

        // Example for locale "fr_FR": keys end up as en, fr, ru, hi, ko, fa, ar, ja, es, pt, zh,
        // zh_TW. For an English locale the order is simply that of the puts below.
        LinkedHashMap<String, String> languageTypeMaps = new LinkedHashMap<>();
        languageTypeMaps.put("en", "English");
        // Only the key's position matters in this branch. A LinkedHashMap keeps a key where it was
        // first inserted, so the empty value is later replaced by the real label without the entry
        // moving.
        if (!lan.equals(languageTypes.get(0))) {
            if (lan.equals("zh")) {
                if (locate.startsWith("zh_TW") || locate.startsWith("zh_HK")) {
                    languageTypeMaps.put("zh_TW", "\u7e41\u4f53\u4e2d\u6587");
                } else {
                    languageTypeMaps.put("zh", "\u7b80\u4f53\u4e2d\u6587");
                }
            } else if (languageTypes.contains(lan))
                languageTypeMaps.put(lan, "");
        }
        languageTypeMaps.put("ru", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439");
        languageTypeMaps.put("hi", "\u0939\u093f\u0928\u094d\u0926\u0940");
        languageTypeMaps.put("ko", "\ud55c\uad6d\uc5b4");
        languageTypeMaps.put("fa", "\u0641\u0627\u0631\u0633\u06cc");
        languageTypeMaps.put("ar", "\u0644\u063a\u0629 \u0639\u0631\u0628\u064a\u0629");
        languageTypeMaps.put("ja", "\u65e5\u672c\u8a9e");
        languageTypeMaps.put("fr", "Fran\u00e7ais");
        languageTypeMaps.put("es", "Espa\u00f1ol");
        languageTypeMaps.put("pt", "Portugu\u00eas");
        languageTypeMaps.put("zh", "\u7b80\u4f53\u4e2d\u6587");
        languageTypeMaps.put("zh_TW", "\u7e41\u4f53\u4e2d\u6587");
        // languageTypes is reused to hold the result, now filled with the map's labels in key
        // order.
        languageTypes.clear();
        for (String key : languageTypeMaps.keySet()) {
            languageTypes.add(languageTypeMaps.get(key));
        }
        return languageTypes;
    }

    private void initData() {
        // Captures a new token and the current label before leaving the UI thread. A later tab tap
        // then can neither change what this query asks for nor let this slower result overwrite a
        // newer one. Example: taps issue tokens 5 then 6; if the token-5 result arrives last,
        // queryToken is 6 and that result is dropped.
        final int token = ++queryToken;
        final String queryLanguage = language;
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<FontEntity> result = FontDao.getInstance().queryByLanguage(queryLanguage);
                // fontEntities and the adapter are only touched on the UI thread, where queryToken
                // is also incremented. The token check and the list swap therefore cannot
                // interleave with another initData.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (token != queryToken) {
                            return;
                        }
                        fontEntities = result;
                        fontAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_shop_text;
    }

    @Override
    protected boolean isRegisterAppBus() {
        return true;
    }

    @Override
    protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        languageTypes = getLanguageTypes();

        // The first label, the English one, is the initial selection.
        language = languageTypes.get(0);

        int spacing = DensityUtils.dp2px(mActivity, 4.0F);
        rvType = view.findViewById(R.id.rv_type);
        rvType.addItemDecoration(new SpaceItemDecoration(0, true, false, spacing, spacing));
        rvType.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        typeAdapter = new LanguageAdapter();
        rvType.setAdapter(typeAdapter);

        spacing = DensityUtils.dp2px(mActivity, 8.0F);
        rvFont = view.findViewById(R.id.rv_font);
        rvFont.addItemDecoration(new GridSpacingDecoration(spacing));
        rvFont.setLayoutManager(new GridLayoutManager(mActivity, 3));
        fontAdapter = new FontAdapter();
        rvFont.setAdapter(fontAdapter);

        // Fonts already stored are queried before ArtConfig.registerFontConfig runs, and each
        // FontUpdateEvent reruns the same query.
        initData();
        ArtConfig.registerFontConfig();
    }

    @Subscribe
    public void onFontUpdate(FontUpdateEvent event) {
        initData();
    }

    class TypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvType;
        private String type;

        public TypeHolder(View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tv_type);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // type keeps this holder's label, so onClick and refreshCheckState work without the
            // position.
            type = languageTypes.get(position);
            tvType.setText(type);
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            // Selecting a tab stores its label, re-marks every tab through the payload path and
            // starts a fresh query. The grid keeps showing the previous fonts until that query
            // returns.
            language = type;
            typeAdapter.refreshAll();
            initData();
        }

        public void refreshCheckState(int position) {
            // The position argument is not used; the selection is decided by comparing labels.
            tvType.setSelected(type.equals(language));
        }
    }

    public class LanguageAdapter extends RecyclerView.Adapter<TypeHolder> {
        @NonNull
        @Override
        public TypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createTypeHolder(parent, viewType);
        }

        public TypeHolder createTypeHolder(@NonNull ViewGroup parent, int viewType) {
            return new TypeHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_shop_text_type, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TypeHolder holder, int position) {
            bindTypeHolder(holder, position);
        }

        public void bindTypeHolder(@NonNull TypeHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull TypeHolder holder, int position, @NonNull List<Object> payloads) {
            bindTypeHolderWithPayloads(holder, position, payloads);
        }

        public void bindTypeHolderWithPayloads(@NonNull TypeHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full bind through the two-argument onBindViewHolder.
            // The "check" payload only re-marks the selection.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState(position);
            }
        }

        @Override
        public int getItemCount() {
            return languageTypes == null ? 0 : languageTypes.size();
        }

        private void refreshAll() {
            // Rebinds every tab with a payload, so only the selected state is re-evaluated.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    class FontHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {

        private ImageView ivPreview;
        private DownloadProgressView downloadProgressView;

        private FontEntity fontEntity;

        public FontHolder(View itemView) {
            super(itemView);
            ivPreview = itemView.findViewById(R.id.iv_preview);
            downloadProgressView = itemView.findViewById(R.id.download_progress);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // The holder remembers its entity, so clicks and download callbacks, which carry no
            // position, act on the font it currently shows.
            fontEntity = fontEntities.get(position);
            int state = DownloadHelper.startDownload(fontEntity.getDownloadPath(), fontEntity.getSavePath());
            // state 3: the font archive has been downloaded
            if (state == 3) {
                // With the archive present, the unzipped folder decides the preview. If the folder
                // exists, its "preview" file is shown. Otherwise the remote thumbnail is shown
                // while the archive is unzipped here.
                if (FileUtils.pathExists(fontEntity.getUnzipPath())) {
                    ImageLoader.loadWithPlaceholderRes(mActivity, fontEntity.getUnzipPath().concat("/preview"), 0, ivPreview);
                } else {
                    ImageLoader.loadWithPaddingDp(mActivity, DownloadUrls.cdnEditHost + fontEntity.getThumbPath(), ivPreview, 0, 0);
                    ZipUtils.unzip(fontEntity.getSavePath(), fontEntity.getUnzipPath());
                }
            } else {
                ImageLoader.loadWithPaddingDp(mActivity, DownloadUrls.cdnEditHost + fontEntity.getThumbPath(), ivPreview, 0, 0);
            }
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            // The state is read again on tap because a download may have moved on since bind. Taps
            // in states 1 and 2 are ignored, state 0 starts a download, and any other state
            // applies the font.
            int state = DownloadHelper.startDownload(fontEntity.getDownloadPath(), fontEntity.getSavePath());
            if (state != 2 && state != 1) {
                // state 0: not downloaded yet
                if (state == 0) {
                    if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                        ToastUtils.showWithDuration(mActivity, R.string.no_network, 500);
                        return;
                    }
                    // The progress view switches before the download call so the tap shows
                    // feedback before onDownloadStart arrives. The holder itself is passed as the
                    // listener.
                    downloadProgressView.setState(1);
                    DownloadHelper.downloadUpdateResumable(fontEntity.getDownloadPath(), fontEntity.getSavePath(), true, this);
                    if (PhotoEditorManager.enabled) {
                        dialogDownload = DialogFontDownload.create(fontEntity);
                        dialogDownload.show(mActivity.getSupportFragmentManager(), dialogDownload.getTag());
                    }
                } else {
                    // When ensureUnzipped returns false the tap ends here, so useFont only
                    // receives a font it reports as unzipped.
                    if (!ZipUtils.ensureUnzipped(fontEntity.getSavePath(), fontEntity.getUnzipPath()))
                        return;
                    ((ShopActivity) mActivity).useFont(fontEntity);
                }
            }
        }

        @Override
        public void onDownloadStart(String resId) {
            // Holders are recycled, so each callback is matched against the download path of the
            // font currently bound and ignored for any other resId.
            if (fontEntity != null && fontEntity.getDownloadPath() != null) {
                if (fontEntity.getDownloadPath().equals(resId)) {
                    downloadProgressView.setState(2);
                    downloadProgressView.setProgress(0);
                    if (dialogDownload != null && dialogDownload.isVisible()) {
                        dialogDownload.onDownloadStart(resId);
                    }
                }
            }
        }

        @Override
        public void onDownloadProgress(String resId, long progress, long max) {
            if (fontEntity != null && fontEntity.getDownloadPath() != null) {
                if (fontEntity.getDownloadPath().equals(resId)) {
                    downloadProgressView.setState(2);
                    // Progress is passed as a fraction, for example 512 of 2048 gives 0.25.
                    downloadProgressView.setProgress(1f * progress / max);
                    if (dialogDownload != null && dialogDownload.isVisible()) {
                        dialogDownload.onDownloadProgress(resId, progress, max);
                    }
                }
            }
        }

        @Override
        public void onDownloadEnd(String resId, int state) {
            if (fontEntity != null && fontEntity.getDownloadPath() != null) {
                if (fontEntity.getDownloadPath().equals(resId)) {
                    // End state 2 resets the view and shows DownloadHelper's update dialog. End
                    // state 0 sets view state 3 and unzips the archive. Any other end state resets
                    // the view to 0. The visible dialog is told in every case.
                    if (state == 2) {
                        downloadProgressView.setState(0);
                        DownloadHelper.showUpdateDialog(mActivity);
                    } else {
                        downloadProgressView.setState(state == 0 ? 3 : 0);
                        if (state == 0) {
                            ZipUtils.unzip(fontEntity.getSavePath(), fontEntity.getUnzipPath());
                        }
                    }

                    if (dialogDownload != null && dialogDownload.isVisible()) {
                        dialogDownload.onDownloadEnd(resId, state);
                    }
                }
            }
        }

        public void refreshCheckState(int position) {
            // Re-reads the state so a rebound holder shows the current download state. It then
            // re-attaches this holder as listener for its font so a running download keeps
            // reporting to it. The progress view is hidden only for state 3.
            int state = DownloadHelper.startDownload(fontEntity.getDownloadPath(), fontEntity.getSavePath());
            downloadProgressView.setState(state);
            DownloadHelper.enqueueDownloadWithListener(fontEntity.getDownloadPath(), this);
            downloadProgressView.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
        }
    }

    public class FontAdapter extends RecyclerView.Adapter<FontHolder> {
        @NonNull
        @Override
        public FontHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createFontHolder(parent, viewType);
        }

        public FontHolder createFontHolder(@NonNull ViewGroup parent, int viewType) {
            return new FontHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_shop_font, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FontHolder holder, int position) {
            bindFontHolder(holder, position);
        }

        public void bindFontHolder(@NonNull FontHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull FontHolder holder, int position, @NonNull List<Object> payloads) {
            bindFontHolderWithPayloads(holder, position, payloads);
        }

        public void bindFontHolderWithPayloads(@NonNull FontHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full bind; a payload only reruns refreshCheckState.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState(position);
            }
        }

        @Override
        public int getItemCount() {
            // Empty until the first query returns, since fontEntities starts out null.
            return fontEntities == null ? 0 : fontEntities.size();
        }
    }
}
