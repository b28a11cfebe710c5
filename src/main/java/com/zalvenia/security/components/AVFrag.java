/*
 * Shows the antivirus screen's scan states on top of BaseAVFrag: a static image when nothing was
 * found, and, while scanning, a progress view with a rotating background and three floating
 * bubbles that switch to a virus look once isPreVirusFound is set. The counters and flags it reads
 * (currentFileNum, totalFilesNum, virusesFoundNum, scannedProgressPercent, isPreVirusFound) and
 * the layout binding all come from the base class.
 */
package com.zalvenia.security.components;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalvenia.security.R;
import com.zalvenia.security.helpers.MOD;

public class AVFrag extends BaseAVFrag {

    @Override
    public void onResume() {
        super.onResume();

        // Recommendations block is kept hidden
        findViewById(R.id.av_capabilities).setVisibility(View.GONE);
    }

    /**
     * Swaps the animated progress container for the static image, so the idle picture is what
     * stays visible after a clean scan.
     */
    @Override
    protected void stateNoViruses() {
        super.stateNoViruses();
        findViewById(R.id.av_image).setVisibility(View.VISIBLE);
        findViewById(R.id.av_anim_cotainer).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.av_image)).setImageResource(R.drawable.av_scan_viruses);
    }

    @Override
    protected void updateVisualState() {
        super.updateVisualState();

        // Recommendations block is kept hidden
        findViewById(R.id.av_capabilities).setVisibility(View.GONE);
    }

    /**
     * Rebuilds the whole progress view on every call, reloading and restarting each animation
     * rather than touching only what changed.
     */
    @Override
    protected void stateProgressUpdate() {
        updateAVScanningProgress(currentFileNum, totalFilesNum, virusesFoundNum,true);
        // For the first 10 percent the shown count is estimated from the percentage in steps of a
        // tenth of the total, with integer division: 500 files at 4 percent shows 50 * 4 = 200
        // scanned. After that the real counts are shown.
        if (scannedProgressPercent <= 10) setFilesScanned(0, (totalFilesNum / 10) * scannedProgressPercent);
        else setFilesScanned(currentFileNum, totalFilesNum);

        hideSchedulePanel();

        // The clean bubble is the default; the block below swaps in the virus bubble when a virus
        // was already seen.
        findViewById(R.id.av_virus_bubble).setVisibility(View.GONE);
        findViewById(R.id.av_no_virus_bubble).setVisibility(View.VISIBLE);

        Animation virusAnim = AnimationUtils.loadAnimation(
                getContext(), R.anim.av_virus_anim);
        findViewById(R.id.av_no_virus_bubble).startAnimation(virusAnim);

        if (layout.avReport2 != null) {
            layout.avReport2.setVisibility(View.GONE);
        }

        if (isPreVirusFound) {

            findViewById(R.id.av_virus_bubble).setVisibility(View.VISIBLE);
            findViewById(R.id.av_no_virus_bubble).setVisibility(View.GONE);
            // Stops the clean bubble's animation, because a started animation keeps running on a
            // view that is only hidden.
            findViewById(R.id.av_no_virus_bubble).clearAnimation();

            virusAnim = AnimationUtils.loadAnimation(
                    getContext(), R.anim.av_virus_anim);
            findViewById(R.id.av_virus_bubble).startAnimation(virusAnim);

            ((ImageView) findViewById(R.id.av_bubble_1)).setImageResource(R.drawable.av_bubble_virus);
            ((ImageView) findViewById(R.id.av_bubble_2)).setImageResource(R.drawable.av_bubble_virus);
            ((ImageView) findViewById(R.id.av_bubble_3)).setImageResource(R.drawable.av_bubble_virus);
        }
        ((ImageView) findViewById(R.id.av_image)).setImageResource(R.drawable.av_scanning_progress);
        layout.avButton.setText(R.string.stop);
        findViewById(R.id.av_image).setVisibility(View.GONE);
        findViewById(R.id.av_schedule_icon).setVisibility(View.GONE);
        // On short screens the animation container stays hidden even while scanning.
        if (MOD.isSmallHeight){
            findViewById(R.id.av_anim_cotainer).setVisibility(View.GONE);
        } else {
            findViewById(R.id.av_anim_cotainer).setVisibility(View.VISIBLE);
        }

        // Three separate Animation objects are loaded from one resource because each bubble needs
        // its own start offset; a single shared object would carry only one offset.
        Animation bubbleAnim1 = AnimationUtils.loadAnimation(
                getContext(), R.anim.av_bubble_anim1);
        Animation bubbleAnim2 = AnimationUtils.loadAnimation(
                getContext(), R.anim.av_bubble_anim1);
        Animation bubbleAnim3 = AnimationUtils.loadAnimation(
                getContext(), R.anim.av_bubble_anim1);
        Animation rotateAnim = AnimationUtils.loadAnimation(
                getContext(), R.anim.rotate);

        if (layout.avScanBg != null) {
            layout.avScanBg.startAnimation(rotateAnim);
        }


        findViewById(R.id.av_bubble_1).startAnimation(bubbleAnim1);
        // Random offsets of 0 to 2000 ms keep the second and third bubbles out of step with the
        // first.
        bubbleAnim2.setStartOffset((long)(Math.random() * 2000));
        findViewById(R.id.av_bubble_2).startAnimation(bubbleAnim2);
        bubbleAnim3.setStartOffset((long)(Math.random() * 2000));
        findViewById(R.id.av_bubble_3).startAnimation(bubbleAnim3);

        findViewById(R.id.av_progress).setVisibility(View.VISIBLE);
        layout.avButton.setText(R.string.stop);
        findViewById(R.id.scan_progress).setVisibility(View.VISIBLE);
        // Draws the progress indicator above the sibling animation views.
        findViewById(R.id.scan_progress).bringToFront();
    }

}
