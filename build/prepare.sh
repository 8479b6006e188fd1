#!/bin/sh
# Runs at Maven's initialize phase (pom.xml): prepares what javac, Robolectric and the start command need.
set -e
FW="$1"
T="$2"
mkdir -p $T/gen $T/classes $T/native $T/aar $T/test-classes/com/android/tools
# AARs: their classes go to target/classes; circleimageview's resources go to aapt.
for a in circleimageview shortcutbadger monitor; do
  rm -rf $T/aar/$a && mkdir -p $T/aar/$a && unzip -o -q $T/lib/$a.aar -d $T/aar/$a
done
cp $T/aar/monitor/classes.jar $T/lib/monitor.jar
unzip -o -q $T/aar/circleimageview/classes.jar 'de/*' -d $T/classes
unzip -o -q $T/aar/shortcutbadger/classes.jar 'me/*' -d $T/classes
# ch.boye.httpclientandroidlib is Apache HttpClient under another package: relocate the served jars.
echo 'rule org.apache.http.** ch.boye.httpclientandroidlib.@1' > $T/lib/jarjar.rules
for j in httpclient httpcore; do
  java -jar $T/lib/jarjar.jar process $T/lib/jarjar.rules $T/lib/$j.jar $T/lib/$j-boye.jar
  unzip -o -q $T/lib/$j-boye.jar 'ch/*' -d $T/classes
done
# Resources: aapt generates R and the resource apk that Robolectric reads.
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -S res -S $T/aar/circleimageview/res \
  --extra-packages de.hdodenhof.circleimageview -I "$FW" -J $T/gen -F $T/res.ap_
# The pom's exclude list keeps the given R.java out of the build, and the generated one has the same path: compile it here.
javac --release 17 -nowarn -d $T/classes $T/gen/my/fun/cam/thinkure/R.java
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=my.fun.cam.thinkure\n' \
  "$T/res.ap_" "$PWD/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
# Native stand-ins (stubs/native): one shared library per name the Java code loads.
if [ -f stubs/native/build.sh ]; then sh stubs/native/build.sh $T/native; fi
# The stand-in server's TLS key, made here; the app's JVM trusts it through javax.net.ssl.trustStore.
if [ ! -f $T/stub-server.jks ]; then
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext san=ip:127.0.0.1,dns:localhost -storepass changeit -keypass changeit -keystore $T/stub-server.jks >/dev/null 2>&1
fi
