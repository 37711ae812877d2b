# Run by the build (exec-maven-plugin, sh -ec) from the project root, after Maven has copied the
# AARs to target/aars: unpacks them, puts their classes in target/classes where javac and surefire
# see them, and has aapt make the R classes and the resource APK that Robolectric loads.
aars=target/aars
stamp=target/aars.stamp
if [ -f $stamp ] && [ -z "$(find $aars src/main/res src/main/AndroidManifest.xml -newer $stamp | head -n 1)" ]; then
    exit 0
fi
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/generated-sources/r target/classes
res=""
packages=""
for aar in $aars/*.aar; do
    dir=target/aar/$(basename $aar .aar)
    unzip -qo $aar -d $dir
    unzip -qo $dir/classes.jar -d target/classes
    if [ -d $dir/res ]; then
        res="$res -S $dir/res"
    fi
    if [ -s $dir/R.txt ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    --extra-packages ${packages#:} -F target/resources.ap_
touch $stamp
