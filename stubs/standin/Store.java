// Stand-in for the storage server (test/start use only): the file commands of PROTOCOL.md, every answer
// computed from the server's folder.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

final class Store {
	static final String[] BACKUP_DIRS = {"Pictures", "Music", "Videos", "Documents", "Others"};
	static final Map<String, Integer> TYPES = new HashMap<String, Integer>();

	static {
		// Extensions as FormatUtil.getFileInfoTypeByFileType (through MediaFile) types them.
		for (String e : "jpe jpg jpeg".split(" ")) TYPES.put(e, 0);
		TYPES.put("mp3", 1);
		for (String e : "mpeg mpg mp4 m4v 3gp 3gpp mkv webm mpe avi vob mov asf rmvb wmv".split(" ")) TYPES.put(e, 2);
		for (String e : "pdf doc xls ppt docx xlsx pptx".split(" ")) TYPES.put(e, 3);
		TYPES.put("apk", 4);
	}

	final StandInServer mServer;
	final Path mRoot;
	final AtomicInteger mIds = new AtomicInteger();
	/** Upload file id -> {target path, token}, from AddUploadFileList. */
	final Map<String, String[]> mUploads = new HashMap<String, String[]>();
	/** Client id -> time of its last 0x7009 answer, for the "new" counts. */
	final Map<String, Long> mLastBackupQuery = new HashMap<String, Long>();

	Store(StandInServer server) {
		mServer = server;
		mRoot = server.mRoot.toPath();
	}

	// ---------------------------------------------------------------- paths and FileInfo

	/** A server path ("/a/b", "" / "ROOT" / "/" for the top) as a file inside the folder, or null outside it. */
	File file(String p) {
		if (p == null || p.isEmpty() || p.equals("ROOT")) return mRoot.toFile();
		Path r = mRoot.resolve(p.replaceFirst("^/+", "")).normalize();
		return r.startsWith(mRoot) ? r.toFile() : null;
	}

	String path(File f) {
		return "/" + mRoot.relativize(f.toPath()).toString().replace(File.separatorChar, '/');
	}

	static int type(File f) {
		if (f.isDirectory()) return 7;
		String n = f.getName();
		Integer t = TYPES.get(n.substring(n.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
		return n.indexOf('.') < 0 || t == null ? 6 : t;
	}

	/** The client whose backup folder holds this path, or "". */
	static String owner(String path) {
		return path.startsWith("/Backup/") ? path.substring(8).split("/")[0] : "";
	}

	/** FileInfo in ParseDataUtil's order. */
	Wire.Out info(Wire.Out o, File f) {
		String p = path(f);
		int t = type(f);
		String[] tag = t == 1 ? id3(f) : new String[] {"", ""};
		String[] kids = f.list();
		o.i(t).s(f.getName()).l(f.isDirectory() ? (kids == null ? 0 : kids.length) : f.length()).s(owner(p)).l(f.lastModified())
				.l(f.lastModified()).s(p).s(t == 0 ? p : "").l(0).s(tag[1]).s(tag[0]).s(p).s(t == 0 ? frame(f) : "").s("");
		return o.i(0).i(0).i(0).i(0);
	}

	Wire.Out infos(Wire.Out o, List<File> files, int start, int count) {
		int from = Math.max(0, Math.min(start, files.size()));
		int to = count <= 0 ? files.size() : (int) Math.min(files.size(), (long) from + count);
		o.i(to - from);
		for (File f : files.subList(from, to)) info(o, f);
		return o;
	}

	static String frame(File f) {
		try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
			Iterator<ImageReader> it = ImageIO.getImageReaders(in);
			if (!it.hasNext()) return "";
			ImageReader r = it.next();
			r.setInput(in);
			return r.getWidth(0) + "x" + r.getHeight(0);
		} catch (Exception e) {
			return "";
		}
	}

	/** {artist, album} from an ID3v1 tag, "" where there is none. */
	static String[] id3(File f) {
		byte[] b = new byte[128];
		try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
			if (r.length() >= 128) {
				r.seek(r.length() - 128);
				r.readFully(b);
				if (b[0] == 'T' && b[1] == 'A' && b[2] == 'G') return new String[] {tag(b, 33), tag(b, 63)};
			}
		} catch (IOException e) {
			// no tag
		}
		return new String[] {"", ""};
	}

	static String tag(byte[] b, int at) {
		return new String(b, at, 30, StandardCharsets.ISO_8859_1).replace("\0", "").trim();
	}

	/** Every regular file under dir (none when it is missing). */
	List<File> walk(File dir) {
		if (dir == null || !dir.isDirectory()) return new ArrayList<File>();
		try (Stream<Path> s = Files.walk(dir.toPath())) {
			return s.filter(Files::isRegularFile).map(Path::toFile).filter(f -> !f.getName().endsWith(".part"))
					.collect(Collectors.toList());
		} catch (IOException e) {
			return new ArrayList<File>();
		}
	}

	/** Listing sort modes as the clients send them: 0 name, 1 last edit time, 3 type, 4 size; folders first. */
	static Comparator<File> listing(int mode) {
		Comparator<File> byName = Comparator.comparing(f -> f.getName().toLowerCase(Locale.ROOT));
		Comparator<File> c = mode == 1 ? Comparator.comparingLong(File::lastModified).reversed()
				: mode == 3 ? Comparator.comparing((File f) -> ext(f)).thenComparing(byName)
				: mode == 4 ? Comparator.comparingLong(File::length).reversed() : byName;
		return Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(c);
	}

	/** Category sort by the group type (GroupInfo.SORTTYPE_*): newest first unless name, size, type. */
	static Comparator<File> bySortType(int sortType) {
		return sortType == 8 ? listing(0) : sortType == 9 ? listing(4) : sortType == 7 ? listing(3) : listing(1);
	}

	static String ext(File f) {
		String n = f.getName();
		return n.indexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
	}

	static boolean tooLong(String path) {
		return path.length() > 255;
	}

	// ---------------------------------------------------------------- categories and groups

	/** Files of a type under the whole folder, or under one client's backup folder, with the scene filter. */
	List<File> category(int fileType, String clientId, String[] scenes) {
		boolean all = clientId == null || clientId.isEmpty() || clientId.equals("-1");
		List<String> want = new ArrayList<String>();
		for (String s : scenes) if (!s.isEmpty()) want.add(s);
		List<File> r = new ArrayList<File>();
		for (File f : walk(all ? mRoot.toFile() : file("/Backup/" + clientId))) {
			if (type(f) != fileType) continue;
			if (!want.isEmpty() && !(fileType == 0 && want.contains(f.getParentFile().getName()))) continue;
			r.add(f);
		}
		return r;
	}

	/** The key of a file's group: device = owner, date = day, folder = parent path, album / artist tags, else one group. */
	String groupKey(File f, int groupType) {
		switch (groupType) {
			case 1: return owner(path(f));
			case 2: return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(f.lastModified()));
			case 4: return path(f.getParentFile());
			case 5: return id3(f)[1];
			case 6: return id3(f)[0];
			default: return "";
		}
	}

	String groupName(String key, int groupType) {
		if (groupType == 1) {
			if (key.isEmpty()) return mServer.mName;
			String[] c = mServer.mClients.get(key);
			return c == null ? key : c[1];
		}
		return key.isEmpty() ? (groupType == 5 || groupType == 6 ? "Unknown" : "All") : key;
	}

	/** Groups in display order: key -> files. */
	Map<String, List<File>> groups(List<File> files, int groupType) {
		Collections.sort(files, bySortType(groupType));
		Map<String, List<File>> g = new LinkedHashMap<String, List<File>>();
		for (File f : files) g.computeIfAbsent(groupKey(f, groupType), k -> new ArrayList<File>()).add(f);
		if (groupType == 2) return g;
		Map<String, List<File>> sorted = new LinkedHashMap<String, List<File>>();
		g.keySet().stream().sorted().forEach(k -> sorted.put(k, g.get(k)));
		return sorted;
	}

	/** A group id says which files it holds: fileType|groupType|clientId|key. */
	static String groupId(int fileType, int groupType, String clientId, String key) {
		return fileType + "|" + groupType + "|" + clientId + "|" + key;
	}

	/** The files of a group id, or null when the id is not one of ours. */
	List<File> groupFiles(String groupId, String[] scenes) {
		String[] p = groupId == null ? new String[0] : groupId.split("\\|", 4);
		if (p.length < 4) return null;
		int fileType = Integer.parseInt(p[0]), groupType = Integer.parseInt(p[1]);
		List<File> r = new ArrayList<File>();
		for (File f : category(fileType, p[2], scenes)) if (groupKey(f, groupType).equals(p[3])) r.add(f);
		Collections.sort(r, bySortType(groupType));
		return r;
	}

	// ---------------------------------------------------------------- commands

	Wire.Out answer(StandInServer.Conn c, int cmd, Wire.In in) {
		Wire.Out o = new Wire.Out();
		switch (cmd) {
			case 0x7000: { // clients with backups, latest first
				List<String> ids = new ArrayList<String>();
				Map<String, Long> last = new HashMap<String, Long>();
				synchronized (mServer.mClients) {
					ids.addAll(mServer.mClients.keySet());
				}
				for (Iterator<String> it = ids.iterator(); it.hasNext(); ) {
					String id = it.next();
					long t = walk(file("/Backup/" + id)).stream().mapToLong(File::lastModified).max().orElse(-1);
					if (t < 0) it.remove();
					last.put(id, t);
				}
				ids.sort(Comparator.comparing((String id) -> last.get(id)).reversed());
				return mServer.clientList(o.i(0), ids);
			}
			case 0x7001: // folder listing
			case 0x700F: {
				int sort = in.i();
				File dir = file(in.s());
				int start = in.i(), count = in.i();
				// The app shows its own row for /Backup at the top, so the top lists the share folders.
				File[] kids = dir == null ? null : dir.listFiles(f -> !f.getName().endsWith(".part") && !path(f).equals("/Backup"));
				if (kids == null) return o.i(1).i(0);
				List<File> l = new ArrayList<File>(Arrays.asList(kids));
				l.sort(listing(sort));
				return infos(o.i(0), l, start, count);
			}
			case 0x7002: { // a client's backups by search type (BackupMessageFragment's *_BACKUP_TYPE)
				int search = in.i(), sort = in.i();
				String id = in.s();
				int start = in.i(), count = in.i();
				File dir = file("/Backup/" + id);
				List<File> l;
				if (search == 6) {
					File[] kids = dir == null ? null : dir.listFiles();
					l = kids == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(kids));
				} else {
					int want = search == 7 ? 6 : search;
					l = walk(dir).stream().filter(f -> type(f) == want).collect(Collectors.toList());
				}
				l.sort(listing(sort));
				return infos(o.i(0), l, start, count);
			}
			case 0x7003: { // category list of one group
				int type = in.i(), sort = in.i(), start = in.i(), count = in.i();
				String client = in.s(), group = in.s();
				String[] scenes = in.list();
				List<File> l = groupFiles(group, scenes);
				if (l == null) {
					l = category(type, client, scenes);
					l.sort(bySortType(sort));
				}
				return infos(o.i(0), l, start, count);
			}
			case 0x7004: { // every file under a folder
				File dir = file(in.s());
				List<File> l = walk(dir);
				l.sort(Comparator.comparing(File::getPath));
				return infos(o.i(dir != null && dir.isDirectory() ? 0 : 1), l, in.i(), in.i());
			}
			case 0x7005: { // folder details
				File dir = file(in.s());
				if (dir == null || !dir.isDirectory()) return o.i(1);
				List<File> files = walk(dir);
				int folders = 0;
				try (Stream<Path> s = Files.walk(dir.toPath())) {
					folders = (int) s.filter(Files::isDirectory).count() - 1;
				} catch (IOException e) {
					// counted as none
				}
				return info(o.i(0).l(files.stream().mapToLong(File::length).sum()).i(files.size()).i(folders), dir);
			}
			case 0x7006: { // file details
				File f = file(in.s());
				return f == null || !f.exists() ? o.i(1) : info(o.i(0), f);
			}
			case 0x7007:
				in.s();
				return o.i(0).l(mRoot.toFile().getUsableSpace());
			case 0x7008: { // groups
				int type = in.i(), groupType = in.i();
				String client = in.s();
				Map<String, List<File>> g = groups(category(type, client, in.list()), groupType);
				o.i(0).i(g.size());
				for (Map.Entry<String, List<File>> e : g.entrySet())
					o.s(groupId(type, groupType, client, e.getKey())).s(groupName(e.getKey(), groupType)).i(e.getValue().size());
				return o.l(System.currentTimeMillis());
			}
			case 0x7009: { // a client's backup counts per type: new since its last query, and all
				String id = in.s();
				long since;
				synchronized (mLastBackupQuery) {
					Long t = mLastBackupQuery.put(id, System.currentTimeMillis());
					since = t == null ? 0 : t;
				}
				int[] fresh = new int[4], all = new int[4];
				for (File f : walk(file("/Backup/" + id))) {
					int t = type(f);
					if (t > 3) continue;
					all[t]++;
					if (f.lastModified() > since) fresh[t]++;
				}
				o.i(0).i(4);
				for (int n : fresh) o.i(n);
				o.i(4);
				for (int n : all) o.i(n);
				return o;
			}
			case 0x700A: { // new folder
				String name = in.s();
				File dir = file(in.s());
				if (dir == null) return o.i(1);
				File f = new File(dir, name);
				if (tooLong(path(f))) return o.i(-13);
				return o.i(!f.exists() && f.mkdirs() ? 0 : 1);
			}
			case 0x700B: { // rename
				File f = file(in.s());
				String name = in.s();
				if (f == null || !f.exists() || name.isEmpty() || name.contains("/")) return o.i(1);
				File to = new File(f.getParentFile(), name);
				if (tooLong(path(to))) return o.i(-13);
				return o.i(!to.exists() && f.renameTo(to) ? 0 : 1);
			}
			case 0x700C: { // delete
				boolean ok = true;
				for (String p : in.list()) {
					File f = file(p);
					ok &= f != null && !f.equals(mRoot.toFile()) && delete(f);
				}
				return o.i(ok ? 0 : 1);
			}
			case 0x700D: // copy or move
				return o.i(copyOrMove(file(in.s()), in.i() == 1, in.list()));
			case 0x700E: // backup task
				in.i();
				return o.i(0).s("task-" + mIds.incrementAndGet());
			case 0x7010: { // pictures, music, videos, documents, my backups, all files
				in.i();
				int[] n = new int[6];
				for (File f : walk(mRoot.toFile())) {
					int t = type(f);
					if (t <= 3) n[t]++;
					n[5]++;
				}
				n[4] = walk(file("/Backup/" + c.clientId)).size();
				o.i(0).i(6);
				for (int k : n) o.i(k);
				return o;
			}
			case 0x7011: { // a client's uploads since a time, per folder
				long since = in.l();
				String id = in.s();
				Map<File, List<File>> byDir = new LinkedHashMap<File, List<File>>();
				for (File f : walk(file("/Backup/" + id))) byDir.computeIfAbsent(f.getParentFile(), k -> new ArrayList<File>()).add(f);
				List<Object[]> rows = new ArrayList<Object[]>();
				for (Map.Entry<File, List<File>> e : byDir.entrySet()) {
					List<File> fresh = e.getValue().stream().filter(f -> f.lastModified() > since).collect(Collectors.toList());
					if (fresh.isEmpty()) continue;
					long last = fresh.stream().mapToLong(File::lastModified).max().getAsLong();
					rows.add(new Object[] {path(e.getKey()), type(fresh.get(0)), fresh.size(), e.getValue().size(), last});
				}
				rows.sort(Comparator.comparing((Object[] r) -> (Long) r[4]).reversed());
				o.i(0).i(rows.size());
				for (Object[] r : rows) o.s((String) r[0]).i((Integer) r[1]).i((Integer) r[2]).i((Integer) r[3]).l((Long) r[4]);
				return o.l(System.currentTimeMillis());
			}
			case 0x7012: // upload file list
				return uploadList(c, in);
			case 0x7013: // usage report
				return o.i(0);
			case 0x701B: { // count in a group
				List<File> l = groupFiles(in.s(), in.list());
				return l == null ? o.i(1).i(0) : o.i(0).i(l.size());
			}
		}
		return null;
	}

	static boolean delete(File f) {
		File[] kids = f.listFiles();
		if (kids != null) for (File k : kids) delete(k);
		return f.delete();
	}

	/** 0 done, 1 failed, -10 no space for a copy, -13 a resulting path longer than 255 characters. */
	int copyOrMove(File dir, boolean move, String[] paths) {
		if (dir == null || !dir.isDirectory()) return 1;
		List<File> src = new ArrayList<File>();
		long size = 0;
		for (String p : paths) {
			File f = file(p);
			if (f == null || !f.exists() || dir.toPath().startsWith(f.toPath())) return 1;
			if (tooLong(path(new File(dir, f.getName())))) return -13;
			src.add(f);
			for (File k : f.isDirectory() ? walk(f) : Collections.singletonList(f)) size += k.length();
		}
		if (!move && size > mRoot.toFile().getUsableSpace()) return -10;
		List<File> added = new ArrayList<File>();
		try {
			for (File f : src) {
				if (move && f.getParentFile().equals(dir)) continue;
				File to = free(new File(dir, f.getName()), Collections.<String>emptyList());
				if (move) Files.move(f.toPath(), to.toPath());
				else copy(f, to);
				added.addAll(to.isDirectory() ? walk(to) : Collections.singletonList(to));
			}
		} catch (IOException e) {
			return 1;
		} finally {
			added(added);
		}
		return 0;
	}

	static void copy(File from, File to) throws IOException {
		if (!from.isDirectory()) {
			Files.copy(from.toPath(), to.toPath());
			return;
		}
		to.mkdirs();
		for (File k : from.listFiles()) copy(k, new File(to, k.getName()));
	}

	/** The file itself when its name is free, else "name(n).ext" with the first free n. */
	static File free(File f, List<String> taken) {
		String n = f.getName();
		int dot = f.isDirectory() || n.lastIndexOf('.') <= 0 ? n.length() : n.lastIndexOf('.');
		File r = f;
		for (int k = 1; r.exists() || taken.contains(r.getPath()); k++) r = new File(f.getParentFile(), n.substring(0, dot) + "(" + k + ")" + n.substring(dot));
		return r;
	}

	/**
	 * Each file gets an id and a token. Its target is its filePath when that starts at an existing top-level entry
	 * (a share folder, /Backup) or is a top-level file; any other path (a phone path) goes into the client's folder.
	 */
	Wire.Out uploadList(StandInServer.Conn c, Wire.In in) {
		in.s(); // task id
		boolean cover = in.i() == 1;
		int n = Math.max(0, in.i());
		Wire.Out o = new Wire.Out().i(0).i(n);
		List<String> taken = new ArrayList<String>();
		for (int k = 0; k < n; k++) {
			in.i();
			String name = in.s();
			in.l();
			String owner = in.s();
			in.l();
			in.l();
			in.s();
			in.s();
			in.l();
			in.s();
			in.s();
			String want = in.s();
			in.s();
			in.s();
			in.i();
			in.i();
			in.i();
			in.i();
			String id = c.clientId.isEmpty() ? owner : c.clientId, home = "/Backup/" + id;
			want = (want.startsWith("/") ? "" : "/") + want + (want.isEmpty() || want.endsWith("/") ? name : "");
			if (want.indexOf('/', 1) > 0 && !new File(mRoot.toFile(), want.substring(1).split("/")[0]).exists()) want = home + want;
			File target = file(want);
			if (target == null || target.isDirectory() || tooLong(want)) target = file(home + "/Others/" + name);
			File free = cover ? target : free(target, taken);
			int status = free.equals(target) ? 0 : 1;
			target = free;
			taken.add(target.getPath());
			String fileId = "f" + mIds.incrementAndGet(), token = StandInServer.token(16);
			synchronized (mUploads) {
				mUploads.put(fileId, new String[] {path(target), token});
			}
			o.s(name).s(status == 1 ? target.getName() : name).i(status).s(token).s(fileId);
		}
		return o;
	}

	String[] upload(String fileId) {
		synchronized (mUploads) {
			return fileId == null ? null : mUploads.get(fileId);
		}
	}

	/** 0x9001 to the logged-in clients when files arrive under a client's backup folder. */
	void added(List<File> files) {
		int bits = 0;
		File last = null;
		for (File f : files) {
			if (owner(path(f)).isEmpty()) continue;
			int t = type(f);
			bits |= t <= 3 ? 1 << t : 0;
			last = f;
		}
		if (last == null) return;
		for (StandInServer.Conn c : mServer.mConns) if (c.logged) c.notify(0x9001, info(new Wire.Out().i(bits).i(4), last));
	}
}
