/*
 * Builds the text-style page for the sticker editor and binds its format, alignment and style
 * icons and four seek bars to the text sticker currently selected in a StickerView. Each icon
 * click becomes a Runnable that setOperation applies to the sticker. Seek bars write each progress
 * value straight to the sticker. When addOperationStack is set, both paths wrap the change in a
 * TextCommand that captures state before and after and is pushed to HistoryManager; the single
 * operation field is shared between them. After a click edit, initData reads the sticker back and
 * resets every icon and bar, so the controls show the sticker's state, not just the last click.
 */
package com.tormero.photoeditor.ui.sticker.pager;

import android.content.res.ColorStateList;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.lb.library.StateDrawableUtil;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.model.history.HistoryManager;
import com.tormero.photoeditor.model.history.TextCommand;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;
import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.TextSticker;

public class TextStylePagerItem extends BasePage implements View.OnClickListener {

  private ImageView mTextFormatDefault;
  private ImageView mTextFormatAA;
  private ImageView mTextFormatAa;
  private ImageView mTextFormataa;
  private ImageView mTextAlignmentLeft;
  private ImageView mTextAlignmentCenter;
  private ImageView mTextAlignmentRight;
  private ImageView mTextUnderline;
  private ImageView mTextNormal;
  private ImageView mTextBold;
  private ImageView mTextItalic;

  private CustomSeekBar shadowSeekBar;
  private CustomSeekBar shadowDegreeSeekBar;
  private CustomSeekBar wordSpacingSeekBar;
  private CustomSeekBar lineSpacingSeekBar;
  private TextView tvShadowSize;
  private TextView tvShadowDegreeSize;
  private TextView tvWordSpacingSize;
  private TextView tvLineSpacingSize;

  /**
   * Pending history command. A seek bar sets it at touch start and clears it after pushing at
   * touch stop, and setOperation sets and clears it around each click. It stays null when history
   * is off.
   */
  private TextCommand operation;
  /**
   * Fixed at construction. When false, edits are applied without a TextCommand, so HistoryManager
   * never receives them.
   */
  private boolean addOperationStack;
  private StickerView mStickerView;

  public TextStylePagerItem(
      AppCompatActivity activity, StickerView stickerView, boolean addOperationStack) {
    super(activity);
    this.mStickerView = stickerView;
    this.addOperationStack = addOperationStack;

    // initView must run first, because initData dereferences the icon, bar and label fields that
    // initView assigns.
    initView();
    initData();
  }

  /**
   * Copies the selected sticker's style into the controls. With no text sticker selected it
   * returns without touching anything, so the icons and bars keep whatever they showed before.
   * Runs at construction, from refreshData and after every click edit.
   */
  private void initData() {

    if (mStickerView.getCurrentTextSticker() != null) {
      TextSticker currentTextSticker = mStickerView.getCurrentTextSticker();

      // These values match the setTextCurve() arguments in onClick: 0 default, 1 AA, 3 Aa, 2 aa. Any other
      // value leaves the four format icons as they were.
      switch (currentTextSticker.getTextCurve()) {
        case 1:
          {
            mTextFormatDefault.setSelected(false);
            mTextFormatAA.setSelected(true);
            mTextFormatAa.setSelected(false);
            mTextFormataa.setSelected(false);
            break;
          }
        case 3:
          {
            mTextFormatDefault.setSelected(false);
            mTextFormatAA.setSelected(false);
            mTextFormatAa.setSelected(true);
            mTextFormataa.setSelected(false);
            break;
          }
        case 2:
          {
            mTextFormatDefault.setSelected(false);
            mTextFormatAA.setSelected(false);
            mTextFormatAa.setSelected(false);
            mTextFormataa.setSelected(true);
            break;
          }
        case 0:
          {
            mTextFormatDefault.setSelected(true);
            mTextFormatAA.setSelected(false);
            mTextFormatAa.setSelected(false);
            mTextFormataa.setSelected(false);
            break;
          }
      }

      // Maps ALIGN_NORMAL to the left icon and ALIGN_OPPOSITE to the right icon. Any other value
      // leaves the three alignment icons unchanged.
      Layout.Alignment alignment = currentTextSticker.getAlignment();
      if (alignment == Layout.Alignment.ALIGN_CENTER) {
        mTextAlignmentLeft.setSelected(false);
        mTextAlignmentCenter.setSelected(true);
        mTextAlignmentRight.setSelected(false);
      } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
        mTextAlignmentLeft.setSelected(false);
        mTextAlignmentCenter.setSelected(false);
        mTextAlignmentRight.setSelected(true);
      } else if (alignment == Layout.Alignment.ALIGN_NORMAL) {
        mTextAlignmentLeft.setSelected(true);
        mTextAlignmentCenter.setSelected(false);
        mTextAlignmentRight.setSelected(false);
      }

      mTextUnderline.setSelected(currentTextSticker.isUnderlined());
      // Normal is shown only when both isFakeBold() and isItalic() are false. It can be selected together with
      // underline, but never with bold or italic.
      mTextNormal.setSelected(!currentTextSticker.isFakeBold() && !currentTextSticker.isItalic());
      mTextBold.setSelected(currentTextSticker.isFakeBold());
      mTextItalic.setSelected(currentTextSticker.isItalic());

      // Each bar and its label are fed the same getter value, so the number shown beside a bar
      // matches its position.
      shadowSeekBar.setProgress(currentTextSticker.getShadowRadius());
      tvShadowSize.setText("" + currentTextSticker.getShadowRadius());

      shadowDegreeSeekBar.setProgress(currentTextSticker.getShadowOffset());
      tvShadowDegreeSize.setText("" + currentTextSticker.getShadowOffset());

      wordSpacingSeekBar.setProgress(currentTextSticker.getLetterSpacing());
      tvWordSpacingSize.setText("" + currentTextSticker.getLetterSpacing());

      lineSpacingSeekBar.setProgress(currentTextSticker.getLineSpacingExtra());
      tvLineSpacingSize.setText("" + currentTextSticker.getLineSpacingExtra());
    }
  }

  private void initView() {
    // The page is inflated with no parent. It is attached later through attachToParent.
    mContentView = mActivity.getLayoutInflater().inflate(R.layout.page_sticker_text_style, null);

    mTextFormatDefault = mContentView.findViewById(R.id.text_format_default);
    mTextFormatAA = mContentView.findViewById(R.id.text_format_AA);
    mTextFormatAa = mContentView.findViewById(R.id.text_format_Aa);
    mTextFormataa = mContentView.findViewById(R.id.text_format_aa);
    mTextFormatDefault.setOnClickListener(this);
    mTextFormatAA.setOnClickListener(this);
    mTextFormatAa.setOnClickListener(this);
    mTextFormataa.setOnClickListener(this);

    mTextAlignmentLeft = mContentView.findViewById(R.id.text_alignment_left);
    mTextAlignmentCenter = mContentView.findViewById(R.id.text_alignment_center);
    mTextAlignmentRight = mContentView.findViewById(R.id.text_alignment_right);
    mTextAlignmentLeft.setOnClickListener(this);
    mTextAlignmentCenter.setOnClickListener(this);
    mTextAlignmentRight.setOnClickListener(this);

    mTextUnderline = mContentView.findViewById(R.id.text_style_underline);
    mTextNormal = mContentView.findViewById(R.id.text_style_normal);
    mTextBold = mContentView.findViewById(R.id.text_style_bold);
    mTextItalic = mContentView.findViewById(R.id.text_style_italic);
    mTextUnderline.setOnClickListener(this);
    mTextNormal.setOnClickListener(this);
    mTextBold.setOnClickListener(this);
    mTextItalic.setOnClickListener(this);

    shadowSeekBar = mContentView.findViewById(R.id.text_shadow_seekbar);
    shadowDegreeSeekBar = mContentView.findViewById(R.id.text_shadow_degree_seekbar);
    wordSpacingSeekBar = mContentView.findViewById(R.id.text_word_spacing_seekbar);
    lineSpacingSeekBar = mContentView.findViewById(R.id.text_line_spacing_seekbar);
    tvShadowSize = mContentView.findViewById(R.id.text_shadow_size);
    tvShadowDegreeSize = mContentView.findViewById(R.id.text_shadow_degree_size);
    tvWordSpacingSize = mContentView.findViewById(R.id.text_word_spacing_size);
    tvLineSpacingSize = mContentView.findViewById(R.id.text_line_spacing_size);
    // Every bar follows the same pattern: live updates in onProgressChanged, and one history entry
    // per drag, recorded from touch start to touch stop rather than one entry per progress step.
    shadowSeekBar.setOnSeekBarChangeListener(
        new SeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The label below is updated even when no sticker is selected, so the number can
            // change while nothing is edited.
            if (mStickerView.getCurrentTextSticker() != null) {
              mStickerView.getCurrentTextSticker().setShadowRadius(progress).layoutText();
              mStickerView.invalidate();
            }

            tvShadowSize.setText("" + progress);
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
            // The snapshot is taken before any progress change of the drag is applied. Without a
            // sticker or with history off, operation stays null and the stop handler pushes
            // nothing.
            if (addOperationStack && mStickerView.getCurrentTextSticker() != null) {
              operation = new TextCommand(mStickerView.getCurrentTextSticker());
              operation.captureBefore();
            }
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            // The operation != null check keeps a drag that began with no sticker selected, or
            // with history off, from pushing a command.
            if (addOperationStack
                && mStickerView.getCurrentTextSticker() != null
                && operation != null) {
              operation.captureAfter();
              HistoryManager.getInstance().push(operation);
              // Cleared so the next drag or click starts a fresh command instead of reusing this
              // one.
              operation = null;
            }
          }
        });
    shadowDegreeSeekBar.setOnSeekBarChangeListener(
        new SeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Unlike the other three bars, this one does not call layoutText() after the setter.
            if (mStickerView.getCurrentTextSticker() != null) {
              // The sticker is redrawn through invalidate only.
              mStickerView.getCurrentTextSticker().setShadowOffset(progress);
              mStickerView.invalidate();
            }

            tvShadowDegreeSize.setText("" + progress);
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
            // Same before/after capture as the shadow bar. Each bar overwrites the shared
            // operation field at its own touch start.
            if (addOperationStack && mStickerView.getCurrentTextSticker() != null) {
              operation = new TextCommand(mStickerView.getCurrentTextSticker());
              operation.captureBefore();
            }
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            if (addOperationStack
                && mStickerView.getCurrentTextSticker() != null
                && operation != null) {
              operation.captureAfter();
              HistoryManager.getInstance().push(operation);
              operation = null;
            }
          }
        });
    wordSpacingSeekBar.setOnSeekBarChangeListener(
        new SeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mStickerView.getCurrentTextSticker() != null) {
              // This bar drives setLetterSpacing with the raw progress value, and initData feeds
              // getLetterSpacing back into it.
              mStickerView.getCurrentTextSticker().setLetterSpacing(progress).layoutText();
              mStickerView.invalidate();
            }

            tvWordSpacingSize.setText("" + progress);
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
            if (addOperationStack && mStickerView.getCurrentTextSticker() != null) {
              operation = new TextCommand(mStickerView.getCurrentTextSticker());
              operation.captureBefore();
            }
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            if (addOperationStack
                && mStickerView.getCurrentTextSticker() != null
                && operation != null) {
              operation.captureAfter();
              HistoryManager.getInstance().push(operation);
              operation = null;
            }
          }
        });
    lineSpacingSeekBar.setOnSeekBarChangeListener(
        new SeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mStickerView.getCurrentTextSticker() != null) {
              // The progress value goes unchanged into setLineSpacingExtra, and layoutText
              // recomputes the text layout so the new spacing takes effect before the redraw.
              mStickerView.getCurrentTextSticker().setLineSpacingExtra(progress).layoutText();
              mStickerView.invalidate();
            }

            tvLineSpacingSize.setText("" + progress);
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
            if (addOperationStack && mStickerView.getCurrentTextSticker() != null) {
              operation = new TextCommand(mStickerView.getCurrentTextSticker());
              operation.captureBefore();
            }
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            if (addOperationStack
                && mStickerView.getCurrentTextSticker() != null
                && operation != null) {
              operation.captureAfter();
              HistoryManager.getInstance().push(operation);
              operation = null;
            }
          }
        });

    // The tint depends on the view's state, so the setSelected calls in initData can change how
    // each icon is tinted. Only these two colours are used.
    final ColorStateList colorStateList =
        StateDrawableUtil.createTextColorStateList(
            ContextCompat.getColor(mActivity, R.color.app_theme_color),
            ContextCompat.getColor(mActivity, R.color.gray_2));

    // The same list is applied to all eleven icons, so every format, alignment and style icon
    // follows the same state-to-colour rule.
    ImageViewCompat.setImageTintList(mTextFormatDefault, colorStateList);
    ImageViewCompat.setImageTintList(mTextFormatAA, colorStateList);
    ImageViewCompat.setImageTintList(mTextFormatAa, colorStateList);
    ImageViewCompat.setImageTintList(mTextFormataa, colorStateList);

    ImageViewCompat.setImageTintList(mTextAlignmentLeft, colorStateList);
    ImageViewCompat.setImageTintList(mTextAlignmentCenter, colorStateList);
    ImageViewCompat.setImageTintList(mTextAlignmentRight, colorStateList);

    ImageViewCompat.setImageTintList(mTextUnderline, colorStateList);
    ImageViewCompat.setImageTintList(mTextNormal, colorStateList);
    ImageViewCompat.setImageTintList(mTextBold, colorStateList);
    ImageViewCompat.setImageTintList(mTextItalic, colorStateList);
  }

  /**
   * Passes straight through to BasePage.
   */
  @Override
  public void attachToParent(ViewGroup parent) {
    super.attachToParent(parent);
  }

  @Override
  public void detachFromParent() {
    super.detachFromParent();
  }

  @Override
  public View getContentView() {
    return super.getContentView();
  }

  @Override
  public void onClick(View view) {
    // Clicks are ignored when no text sticker is selected, so no command is pushed and the icons
    // stay as they are.
    if (mStickerView.getCurrentTextSticker() == null) {
      return;
    }

    final TextSticker textSticker = mStickerView.getCurrentTextSticker();

    // Stays null for an id not handled below, in which case nothing is applied or recorded.
    Runnable run = null;
    int id = view.getId();
    if (id == R.id.text_format_default) {
      // Clicking the option that is already selected returns early, so no duplicate history entry
      // or re-layout happens. The format and alignment icons all share this guard.
      if (mTextFormatDefault.isSelected()) {
        return;
      }
      run = new Runnable() {
        @Override
        public void run() {
          // layoutText is chained after the setter so the changed curve is laid out before
          // setOperation redraws the view.
          textSticker.setTextCurve(0).layoutText();
        }
      };
    } else if (id == R.id.text_format_AA) {
      if (mTextFormatAA.isSelected()) {
        return;
      }
      run = new Runnable() {
        @Override
        public void run() {
          textSticker.setTextCurve(1).layoutText();
        }
      };
    } else if (id == R.id.text_format_Aa) {
      if (mTextFormatAa.isSelected()) {
        return;
      }
      run = new Runnable() {
        @Override
        public void run() {
          // Aa sets curve 3, and initData's case 3 then selects mTextFormatAa. The value order
          // differs from the icon order, where aa uses 2.
          textSticker.setTextCurve(3).layoutText();
        }
      };
    } else if (id == R.id.text_format_aa) {
      if (mTextFormataa.isSelected()) {
        return;
      }
      run = new Runnable() {
        @Override
        public void run() {
          textSticker.setTextCurve(2).layoutText();
        }
      };
    } else if (id == R.id.text_alignment_left) {
      if (mTextAlignmentLeft.isSelected()) {
        return;
      }
      run = new Runnable() {
        @Override
        public void run() {
          // The left icon maps to ALIGN_NORMAL and the right icon to ALIGN_OPPOSITE, matching how
          // initData reads them back.
          textSticker.setAlignment(Layout.Alignment.ALIGN_NORMAL).layoutText();
        }
      };
    } else if (id == R.id.text_alignment_center) {
      if (mTextAlignmentCenter.isSelected()) {
        return;
      }
      run = new Runnable() {
        @Override
        public void run() {
          textSticker.setAlignment(Layout.Alignment.ALIGN_CENTER).layoutText();
        }
      };
    } else if (id == R.id.text_alignment_right) {
      if (mTextAlignmentRight.isSelected()) {
        return;
      }
      run = new Runnable() {
        @Override
        public void run() {
          textSticker.setAlignment(Layout.Alignment.ALIGN_OPPOSITE).layoutText();
        }
      };
    } else if (id == R.id.text_style_underline) {
      // The four style actions have no already-selected guard and call no layoutText. Underline,
      // bold and italic each flip the sticker's current flag.
      run = new Runnable() {
        @Override
        public void run() {
          textSticker.setUnderline(!textSticker.isUnderlined());
        }
      };
    } else if (id == R.id.text_style_normal) {
      // Normal clears bold and italic but leaves underline alone. Clicking it on a sticker that is
      // already plain still records a command whose before and after states should be equal.
      run = new Runnable() {
        @Override
        public void run() {
          textSticker.setFakeBold(false);
          textSticker.setItalic(false);
        }
      };
    } else if (id == R.id.text_style_bold) {
      run = new Runnable() {
        @Override
        public void run() {
          // Example: on a plain sticker, Bold sets fake bold. initData then selects Bold and
          // deselects Normal, because Normal needs both bold and italic off.
          textSticker.setFakeBold(!textSticker.isFakeBold());
        }
      };
    } else if (id == R.id.text_style_italic) {
      run = new Runnable() {
        @Override
        public void run() {
          textSticker.setItalic(!textSticker.isItalic());
        }
      };
    }

    if (run != null) {
      // Every handled click goes through setOperation, so recording, redraw and icon resync happen
      // in one place.
      setOperation(textSticker, run);
    }
  }

  @Override
  public void refreshData() {
    initData();
  }

  /**
   * Applies one edit to textSticker and redraws. Callers pass the sticker they read, so the edit
   * and its history command target the same sticker.
   */
  public void setOperation(TextSticker textSticker, Runnable run) {

    // Without history the edit is applied and redrawn, and nothing is captured.
    if (!addOperationStack) {
      run.run();
      mStickerView.invalidate();
    } else {
      // captureBefore must run before the Runnable and captureAfter after it; swapping them would
      // record identical states and the command would undo nothing.
      operation = new TextCommand(textSticker);
      operation.captureBefore();

      run.run();
      mStickerView.invalidate();
      operation.captureAfter();

      // The operation field is cleared right after the push, so no click leaves a pending command
      // behind.
      HistoryManager.getInstance().push(operation);
      operation = null;
    }

    // Resyncs the icons from the sticker after every edit. This is what turns a click into a
    // visible selection change, because onClick itself never calls setSelected.
    initData();
  }
}
