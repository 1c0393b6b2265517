/*
 * An empty subclass of ChangeNotifier that adds no members of its own.
 */
package app.project.ui;

import com.evrivel.realityscan.util.ChangeNotifier;

public final class PlaceholderViewHolder extends ChangeNotifier {

}
