package unnamed;

import java.io.Serializable;

/**
 * How FileSelectorActivity shows its list: its title, and whether it offers the confirm item.
 */
public class FileConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean showHead = true;
	public String title = "";
}
