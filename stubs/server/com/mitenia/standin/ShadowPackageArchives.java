// Stand-in for the device's reading of an APK's signing certificates: Robolectric's runtime lacks the native zip
// access the framework's v1 signature check uses, so a package manager asked for an archive's signatures
// (PackageManager.GET_SIGNATURES) verifies the archive's JAR signature with the JDK and reports its signers,
// as a device does. Everything else is the framework's own parsing.
package com.mitenia.standin;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.InputStream;
import java.security.CodeSigner;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowPackageArchives extends ShadowApplicationPackageManager {

	@Implementation
	@Override
	protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
		PackageInfo info = super.getPackageArchiveInfo(archiveFilePath, flags & ~PackageManager.GET_SIGNATURES);
		if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
			info.signatures = signers(archiveFilePath);
		}
		return info;
	}

	/** The certificates that signed AndroidManifest.xml, or null when the archive is unsigned or tampered with. */
	private static Signature[] signers(String path) {
		// Only AndroidManifest.xml is verified here, while a device's v1 check needs every entry
		// signed by the same signers.
		try (JarFile jar = new JarFile(path, true)) {
			JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
			try (InputStream in = jar.getInputStream(entry)) {
				in.readAllBytes(); // the signature is checked while the entry is read
			}
			CodeSigner[] signers = entry.getCodeSigners();
			if (signers == null) {
				return null;
			}
			Signature[] out = new Signature[signers.length];
			for (int i = 0; i < signers.length; i++) {
				out[i] = new Signature(signers[i].getSignerCertPath().getCertificates().get(0).getEncoded());
			}
			return out;
		} catch (Exception e) {
			return null;
		}
	}
}
