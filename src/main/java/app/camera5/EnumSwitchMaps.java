/*
 * Adds no members, so it behaves exactly as ChangeNotifier.
 */
package app.camera5;

import com.evrivel.realityscan.util.ChangeNotifier;

public final class EnumSwitchMaps extends ChangeNotifier {
}
