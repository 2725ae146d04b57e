// Stand-in for ZipoApps PremiumHelper's settings screen (obfuscated name; not served): an empty fragment.
package com.zipoapps.premiumhelper.ui.settings;

import androidx.fragment.app.Fragment;

public class b_2 extends Fragment {
}
