// Stand-in for a fingerprint dialog base, a Java peer that a library of the C# host supplies. The app's
// dialog overrides onCreateDialog and onResume, which DialogFragment already gives.
package crc64bdcb4704cc77bd30;

import androidx.fragment.app.DialogFragment;

public class FingerprintDialogFragment extends DialogFragment
{
}
