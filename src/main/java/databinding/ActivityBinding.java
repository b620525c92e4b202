/*
 * Inflates activity_main without a parent and looks up each view by id once, exposing them as
 * final fields. The root must be a ConstraintLayout, or the cast in the constructor throws. An id
 * absent from the layout leaves its field null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.ruplauer.R;

/** The views of activity_main, looked up once. */
public final class ActivityBinding {
    public final ConstraintLayout rootLayout;
    public final ConstraintLayout constraintLayout;
    /**
     * These three are turned together by applyRotation in MainActivity; arayZ1 and arayZ2 also go
     * to the rotation controller.
     */
    public final ConstraintLayout arayZ1;
    public final ConstraintLayout arayZ2;
    public final ConstraintLayout arayZCmd;
    public final ImageView firstIcon;
    public final ImageView secondIcon;
    public final ImageView thirdIcon;
    public final ImageView fourthIcon;
    public final ImageView fifthIcon;
    public final ImageView sixthIcon;
    public final ImageView seventhIcon;
    public final ImageView eighthIcon;
    public final ImageView ninthIcon;
    public final ImageView tenthIcon;
    public final ImageView overlayIcon;
    public final ImageView altOverlayIcon;
    public final ImageView tabelaEvet;
    public final ImageView tabelaHayR;
    /**
     * The ileri and geri views come in one pair per angle (0, 90, 180, 270), each with an
     * x-suffixed partner.
     */
    public final ImageView ileri0;
    public final ImageView ileri0x;
    public final ImageView ileri90;
    public final ImageView ileri90x;
    public final ImageView ileri180;
    public final ImageView ileri180x;
    public final ImageView ileri270;
    public final ImageView ileri270x;
    public final ImageView geri0;
    public final ImageView geri0x;
    public final ImageView geri90;
    public final ImageView geri90x;
    public final ImageView geri180;
    public final ImageView geri180x;
    public final ImageView geri270;
    public final ImageView geri270x;
    public final ImageView dur;
    public final ImageView devam;
    /**
     * Hidden by removeAds in MainActivity.
     */
    public final View nakdiver;

    private ActivityBinding(View root) {
        // Fails with ClassCastException if the layout's root is not a ConstraintLayout.
        rootLayout = (ConstraintLayout) root;
        constraintLayout = root.findViewById(R.id.constraintLayout);
        arayZ1 = root.findViewById(R.id.arayZ1);
        arayZ2 = root.findViewById(R.id.arayZ2);
        arayZCmd = root.findViewById(R.id.arayZCmd);
        firstIcon = root.findViewById(R.id.firstIcon);
        secondIcon = root.findViewById(R.id.secondIcon);
        thirdIcon = root.findViewById(R.id.thirdIcon);
        fourthIcon = root.findViewById(R.id.fourthIcon);
        fifthIcon = root.findViewById(R.id.fifthIcon);
        sixthIcon = root.findViewById(R.id.sixthIcon);
        seventhIcon = root.findViewById(R.id.seventhIcon);
        eighthIcon = root.findViewById(R.id.eighthIcon);
        ninthIcon = root.findViewById(R.id.ninthIcon);
        tenthIcon = root.findViewById(R.id.tenthIcon);
        overlayIcon = root.findViewById(R.id.overlayIcon);
        altOverlayIcon = root.findViewById(R.id.altOverlayIcon);
        tabelaEvet = root.findViewById(R.id.tabelaEvet);
        tabelaHayR = root.findViewById(R.id.tabelaHayR);
        ileri0 = root.findViewById(R.id.ileri0);
        ileri0x = root.findViewById(R.id.ileri0x);
        ileri90 = root.findViewById(R.id.ileri90);
        ileri90x = root.findViewById(R.id.ileri90x);
        ileri180 = root.findViewById(R.id.ileri180);
        ileri180x = root.findViewById(R.id.ileri180x);
        ileri270 = root.findViewById(R.id.ileri270);
        ileri270x = root.findViewById(R.id.ileri270x);
        geri0 = root.findViewById(R.id.geri0);
        geri0x = root.findViewById(R.id.geri0x);
        geri90 = root.findViewById(R.id.geri90);
        geri90x = root.findViewById(R.id.geri90x);
        geri180 = root.findViewById(R.id.geri180);
        geri180x = root.findViewById(R.id.geri180x);
        geri270 = root.findViewById(R.id.geri270);
        geri270x = root.findViewById(R.id.geri270x);
        dur = root.findViewById(R.id.dur);
        devam = root.findViewById(R.id.devam);
        nakdiver = root.findViewById(R.id.nakdiver);
    }

    public static ActivityBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the root comes back unattached; MainActivity then passes it to
        // setContentView.
        return new ActivityBinding(inflater.inflate(R.layout.activity_main, null, false));
    }
}
