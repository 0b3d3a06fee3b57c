# Leaves the chroot package list at /sdcard/mnt/root/listpack.json for the package screens.
bugtraq listpackages /sdcard/mnt
